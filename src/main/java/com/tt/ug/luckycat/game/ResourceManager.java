package com.tt.ug.luckycat.game;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Offline resources of one project: update brings the local versions in line with the server's
 * list (ResourceCache, ResourceDownloader), findCache looks up the files that are stored.
 */
public class ResourceManager {
    /**
     * The application context, which ResourceStore reads its preferences from.
     */
    public static Context context;

    private final ResourceConfig config;

    private ResourceManager(ResourceConfig config) {
        this.config = config;
    }

    /**
     * Sets up the cache root under the app's cache dir and, in the background, drops the stored
     * versions that no longer fit the host version.
     */
    public static ResourceManager create(Context ctx, ResourceConfig config) {
        // Static, so every create replaces the context for all managers; the application context
        // keeps no activity alive.
        context = ctx.getApplicationContext();
        ResourceCache.getInstance().init(context);
        ResourceManager manager = new ResourceManager(config);
        // Runs after the manager exists because checkAllCache is handed the manager, not just its
        // config.
        ResourceCache.getInstance().checkAllCache(manager);
        return manager;
    }

    public ResourceConfig getConfig() {
        return config;
    }

    /**
     * Threads and the order of calls are set by ResourceCache; see UpdateCallback.
     */
    public void update(List<String> resources, UpdateCallback callback) {
        ResourceCache.getInstance().queryUpdate(this, resources, callback);
    }

    /**
     * The cached files of the group that the filter accepts. The lookup runs on the task pool and is
     * given up after the config's timeout, with an empty list, so a web request waits no longer than
     * that before it goes to the network.
     */
    public List<CacheItem> findCache(final String group, final CacheFileFilter filter) {
        FutureTask<List<CacheItem>> task = new FutureTask<>(new Callable<List<CacheItem>>() {
            @Override
            public List<CacheItem> call() {
                List<CacheItem> result = new ArrayList<>();
                for (CacheItem item : ResourceCache.getInstance()
                        .getLocalCachedResourceFiles(ResourceManager.this, config.getProject(), group)) {
                    if (filter.accept(item)) {
                        result.add(item);
                    }
                }
                return result;
            }
        });
        TaskExecutor2.execute(task);
        try {
            // A timeout, an interrupt or an exception thrown by the filter all land in the catch
            // below.
            return task.get(config.getTimeout(), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // Interrupts the lookup if it is still running; the empty list is returned whether or
            // not it stops.
            task.cancel(true);
            config.getHost().log(Log.WARN, "findCache " + group + " gave up", e);
            // An empty list stands both for no match and for a failed lookup.
            return new ArrayList<>();
        }
    }
}
