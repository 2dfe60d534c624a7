/*
 * Keeps downloaded resource versions in a cache directory laid out as project/resource/version,
 * and reconciles that directory with both the server list and the stored entity records. init must
 * run first, because every other method builds its paths from cacheDir. queryUpdate fetches the
 * remote list through ResourceQuery. For each requested resource it compares the numeric version
 * folders on disk with the remote versions, deletes stale or stray entries, downloads missing ones
 * through ResourceDownloader and records successful downloads in ResourceStore. checkAllCache
 * separately drops stored entities whose version range excludes the host version, and
 * getLocalCachedResourceFiles merges the files of all cached versions, newest first.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResourceCache {
    /**
     * Root of the cache, a lizard folder under the context's cache dir; it stays null until init
     * runs.
     */
    private File cacheDir;

    /**
     * Holder-class singleton: the instance is created when InstanceHolder is first loaded, which
     * the JVM does once and under its class-init lock.
     */
    public static ResourceCache getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static ResourceCache instance = new ResourceCache();

        private InstanceHolder() {
        }
    }

    /**
     * Must be called before any other method; calling it again just repoints cacheDir.
     */
    public void init(Context context) {
        cacheDir = new File(context.getCacheDir().getAbsolutePath() + File.separator + "lizard");
    }

    /**
     * Runs on TaskExecutor2 and returns immediately. It reads every stored entity of the
     * configured project. For each one whose version range excludes hostVersion, it deletes the
     * folder at cacheDir plus the entity's cache relative path and then removes its record. Any
     * failure is logged and swallowed, so cleanup can stop part-way.
     */
    public void checkAllCache(final ResourceManager resourceManager) {
        final String project = resourceManager.getConfig().getProject();
        final String hostVersion = resourceManager.getConfig().getHostVersion();
        TaskExecutor2.execute(new Runnable() {

            @Override
            public void run() {
                resourceManager.getConfig().getHost().log(Log.DEBUG, "check All cache start, find deprecated resource and delete it, project:" +
                        project + "  hostVersion:" + hostVersion, null);
                try {
                    List<ResourceEntity> deprecated = new ArrayList<>();
                    Map<String, ResourceEntity> map = ResourceStore.getEntities(project);
                    Set<String> set = map.keySet();
                    for (String s : set) {
                        ResourceEntity entity = map.get(s);
                        if (entity == null) {
                            continue;
                        }
                        // For example, with min 1.0 and max 2.0, host version 2.1 is out of range
                        // and that entity is deprecated; an all bound places no limit on its side.
                        if (!entity.getVersionRange().isInRange(hostVersion)) {
                            deprecated.add(entity);
                        }
                    }
                    for (ResourceEntity entity : deprecated) {
                        resourceManager.getConfig().getHost().log(Log.DEBUG, "find deprecated resource, delete it: " + entity, null);
                        // Files are deleted before the record is removed; if either step throws,
                        // the catch ends the whole loop and later entities are left as they are.
                        FileUtils.delete(new File(cacheDir.getAbsolutePath() + File.separator + entity.getCacheRelativePath()));
                        ResourceStore.removeEntity(project, entity.getResource(), entity.getVersion());
                    }
                    resourceManager.getConfig().getHost().log(Log.DEBUG, "check All cache end", null);
                } catch (Throwable t) {
                    resourceManager.getConfig().getHost().log(Log.ERROR, "checkAllCache error", t);
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Asynchronous: ResourceQuery.query runs on its own thread and this method returns at once, so
     * onQueryFinish arrives on that query thread and download callbacks arrive from the download
     * tasks. onQueryFinish gets QueryResult 2 when any resource had versions to delete or
     * download, 1 when nothing changed, and 3 when the query fails or processing throws.
     */
    public void queryUpdate(final ResourceManager resourceManager, final List<String> resources, final UpdateCallback callback) {
        long start = SystemClock.elapsedRealtime();
        final String project = resourceManager.getConfig().getProject();
        resourceManager.getConfig().getHost().log(Log.DEBUG, "queryUpdate start, resources: " + resources, null);
        ResourceQuery.query(resourceManager, new ResourceQuery.QueryCallback() {

            @Override
            public void onSuccess(ResourceList resourceList) {
                try {
                    boolean hasUpdate = false;
                    ResourceList remoteList = new ResourceList();
                    Map<String, List<ResourceEntity>> resourceEntityList = new HashMap<>();
                    // Only the requested names are processed. A requested name missing from the
                    // server list gets an empty list, so all of its local versions are treated as
                    // deprecated. Server resources that were not requested are ignored.
                    for (String resource : resources) {
                        if (resourceList.resources.containsKey(resource)) {
                            resourceEntityList.put(resource, resourceList.resources.get(resource));
                        } else {
                            resourceEntityList.put(resource, new ArrayList<ResourceEntity>());
                        }
                    }
                    remoteList.project = project;
                    remoteList.resources = resourceEntityList;

                    Set<String> resourceSet = remoteList.resources.keySet();
                    for (String resource : resourceSet) {
                        resourceManager.getConfig().getHost().log(Log.DEBUG, "processing resource: " + resource, null);
                        List<ResourceEntity> entities = remoteList.resources.get(resource);
                        // Maps version to entity; if the server lists the same version twice, the
                        // later entry wins here while remoteVersionList keeps both.
                        Map<Integer, ResourceEntity> entityMap = new HashMap<>();
                        List<Integer> remoteVersionList = new ArrayList<>();
                        List<Integer> localVersionList = new ArrayList<>();
                        for (ResourceEntity entity : entities) {
                            entityMap.put(entity.getVersion(), entity);
                            remoteVersionList.add(entity.getVersion());
                        }

                        List<File> dirtyFiles = new ArrayList<>();
                        File resourcePath = new File(cacheDir.getAbsolutePath() + File.separator + project + File.separator + resource);
                        // 遍历查找本地文件夹，该目录下只允许以version数字命名的子目录，否则会删除。
                        // 下一步和接口对比发现到底需要删除哪些缓存
                        if (resourcePath.exists() && resourcePath.listFiles() != null && resourcePath.listFiles().length > 0) {
                            for (File file : resourcePath.listFiles()) {
                                // A numeric name that is a plain file, or a non-numeric folder,
                                // counts as dirty. For example, entries 3, 5 and tmp.txt give
                                // local versions [3, 5] and one dirty file.
                                if (isNumeric(file.getName()) && file.isDirectory()) {
                                    localVersionList.add(Integer.valueOf(file.getName()));
                                } else {
                                    dirtyFiles.add(file);
                                }
                            }
                        }

                        List<ResourceEntity> shouldDownloadEntities = new ArrayList<>();
                        List<File> deprecatedFiles = new ArrayList<>();
                        List<File> shouldKeepFiles = new ArrayList<>();
                        // 算出不需要改动的资源
                        List<Integer> keepVersions = new ArrayList<>(remoteVersionList);
                        // Intersection of remote and local versions. For example, remote [3, 4]
                        // with local [2, 3] keeps [3], so 4 is downloaded and 2 is deleted below.
                        keepVersions.retainAll(localVersionList);
                        for (int version : keepVersions) {
                            shouldKeepFiles.add(new File(resourcePath.getAbsolutePath() + File.separator + version));
                        }
                        // 算出需要下载的资源
                        List<Integer> temp = new ArrayList<>(remoteVersionList);
                        temp.removeAll(keepVersions);
                        for (int version : temp) {
                            shouldDownloadEntities.add(entityMap.get(version));
                        }
                        // 算出需要删除的资源
                        temp = new ArrayList<>(localVersionList);
                        temp.removeAll(keepVersions);
                        for (int version : temp) {
                            deprecatedFiles.add(new File(resourcePath.getAbsolutePath() + File.separator + version));
                            // The stored record for a deprecated version is dropped here, before
                            // its folder is deleted further down.
                            ResourceStore.removeEntity(project, resource, version);
                        }
                        String log = "check local file end: dirtyFiles: " + dirtyFiles.toString()
                                + " shouldDownloadFiles:" + shouldDownloadEntities.toString()
                                + " deprecatedFiles: " + deprecatedFiles.toString();
                        resourceManager.getConfig().getHost().log(Log.DEBUG, log, null);
                        // 删除文件
                        for (File file : dirtyFiles) {
                            FileUtils.delete(file);
                        }
                        for (File file : deprecatedFiles) {
                            FileUtils.delete(file);
                        }
                        // 下载文件
                        if (shouldDownloadEntities.size() > 0) {
                            resourceManager.getConfig().getHost().log(Log.DEBUG, "download start, count = " + shouldDownloadEntities.size(), null);
                            // Blocks this query thread until every download task for this resource
                            // has finished, unless the wait is interrupted. Resources are
                            // therefore handled one after another, and onQueryFinish fires only
                            // after all their downloads are done.
                            ResourceDownloader.downloadResources(resourceManager, shouldDownloadEntities, resourcePath, new ResourceDownloader.DownloadListener() {
                                @Override
                                public void onDownloadStart(ResourceEntity entity) {
                                    resourceManager.getConfig().getHost().log(Log.DEBUG, "download start, entity: " + entity, null);
                                    callback.onDownloadStart(entity);
                                }

                                @Override
                                public void onDownloadFinish(DownloadResult result) {
                                    resourceManager.getConfig().getHost().log(Log.DEBUG, "download finish, result: " + result, null);
                                    // Only code 0 records the entity, but the callback still
                                    // receives every result, success or not.
                                    if (result.code == 0) {
                                        ResourceStore.saveEntity(result.entity);
                                    }
                                    callback.onDownloadFinish(result);
                                }
                            });
                        }
                        // Set from the plan rather than from the results, so a version whose
                        // download fails still counts as an update.
                        if (deprecatedFiles.size() > 0 || shouldDownloadEntities.size() > 0) {
                            hasUpdate = true;
                        }
                    }
                    if (hasUpdate) {
                        callback.onQueryFinish(new QueryResult(2));
                    } else {
                        callback.onQueryFinish(new QueryResult(1));
                    }
                    resourceManager.getConfig().getHost().log(Log.DEBUG, "queryUpdate end", null);
                } catch (Throwable t) {
                    resourceManager.getConfig().getHost().log(Log.ERROR, "queryUpdate$onSuccess fail", t);
                    // A throw part-way leaves the earlier resources processed and the later ones
                    // untouched, then reports 3.
                    callback.onQueryFinish(new QueryResult(3));
                }
            }

            @Override
            public void onFail(int code, String msg) {
                resourceManager.getConfig().getHost().log(Log.DEBUG, "query fail, code:" + code + " msg:" + msg, null);
                callback.onQueryFinish(new QueryResult(3));
                resourceManager.getConfig().getHost().log(Log.DEBUG, "queryUpdate end", null);
            }

        });
    }

    /**
     * Returns one CacheItem per relative path across all numeric version folders of the resource,
     * each taken from the highest version that has it. For example, if version 5 has a.js and
     * version 3 has a.js and b.js, the list holds a.js from 5 and b.js from 3. Errors are logged
     * and the items gathered so far are returned; a missing folder gives an empty list.
     */
    public List<CacheItem> getLocalCachedResourceFiles(final ResourceManager resourceManager, String project, String resource) {
        final ArrayList<CacheItem> result = new ArrayList<>();
        try {
            File file = new File(cacheDir + File.separator + project + File.separator + File.separator + resource);
            if (file.exists() && file.isDirectory()) {
                final Set<String> relativePathSet = new HashSet<>();
                List<Pair<Integer, File>> versions = new ArrayList<>();
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isDirectory() && isNumeric(f.getName())) {
                            versions.add(new Pair<>(Integer.valueOf(f.getName()), f));
                        }
                    }
                    // 版本从高到低排序
                    Collections.sort(versions, new Comparator<Pair<Integer, File>>() {
                        @Override
                        public int compare(Pair<Integer, File> o1, Pair<Integer, File> o2) {
                            // Higher version first, so the first version to reach a relative path
                            // is the one that supplies it.
                            return o2.first - o1.first;
                        }
                    });
                    // 遍历所有版本的所有文件
                    for (final Pair pair : versions) {
                        FileUtils.traverse((File) pair.second, new FileUtils.FileVisitor() {
                            @Override
                            public void visit(File file) {
                                // Strips the version-folder prefix, so the same file in different
                                // versions yields the same key, for example /img/a.png.
                                String relativePath = file.getAbsolutePath().substring(((File) pair.second).getAbsolutePath().length());
                                if (!relativePathSet.contains(relativePath)) {
                                    result.add(new CacheItem(file));
                                    relativePathSet.add(relativePath);
                                }
                            }
                        });
                    }
                }
            }
        } catch (Throwable t) {
            resourceManager.getConfig().getHost().log(Log.ERROR, "getLocalCachedResourceFile error", t);
        }
        return result;
    }

    /**
     * True when Integer.parseInt accepts the string, so null, empty, non-digit or out-of-int-range
     * names give false, while a signed name such as -2 counts as numeric.
     */
    public static boolean isNumeric(String string) {
        boolean result;
        try {
            Integer.parseInt(string);
            result = true;
        } catch (NumberFormatException | NullPointerException e) {
            result = false;
        }
        return result;
    }

}
