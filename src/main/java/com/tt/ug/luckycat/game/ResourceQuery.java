/*
 * Fetches the server's resource list for the configured project and turns the JSON reply into a
 * ResourceList. query builds the request URL from the host's base URL plus query parameters and
 * sends it through the host on a new thread. It then hands the parsed list to a QueryCallback.
 * parseResourceList does the JSON mapping and builds each entity's cache path, which ResourceCache
 * later uses on disk.
 */
package com.tt.ug.luckycat.game;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceQuery {

    private static final String QUERY_PATH = "/luckycat/open/v1/h5_resource/query_list";

    /**
     * Returns at once, and the callback runs on a new thread. onFail gets -1 when the reply is
     * empty, has no data object or cannot be mapped. It gets -2 with the exception message when
     * anything throws, including a reply that is not valid JSON.
     */
    public static void query(final ResourceManager resourceManager, final QueryCallback callback) {
        final String project = resourceManager.getConfig().getProject();
        final String hostVersion = resourceManager.getConfig().getHostVersion();
        final ResourceHost host = resourceManager.getConfig().getHost();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Uri.Builder builder = Uri.parse(host.getBaseUrl() + QUERY_PATH).buildUpon();
                    // project is trimmed, so a null project throws and reaches onFail with -2.
                    builder.appendQueryParameter("lizard_project", project.trim()).
                            appendQueryParameter("lizard_os_type", "android").
                            appendQueryParameter("lizard_sdk_version", hostVersion).
                            appendQueryParameter("lizard_version", "1.0.0");
                    String url = builder.build().toString();
                    String response = host.request(url);
                    ResourceList resourceList = null;
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject rootJson = new JSONObject(response);
                        JSONObject json = rootJson.optJSONObject("data");
                        if (json != null) {
                            resourceList = parseResourceList(project, json);
                        }
                        if (resourceList != null) {
                            callback.onSuccess(resourceList);
                            return;
                        }
                    }
                    callback.onFail(-1, "response empty");
                } catch (Throwable t) {
                    callback.onFail(-2, t.getMessage());
                }
            }

        }).start();
    }

    /**
     * Returns null when dataJson is null or when any entity fails to parse, because one exception
     * drops the whole list. A missing resource_list gives a list with no resources. A resource
     * whose array is missing or empty maps to an empty list, which ResourceCache treats as having
     * no remote versions.
     */
    public static ResourceList parseResourceList(String project, JSONObject dataJson) {
        try {
            Map<String, List<ResourceEntity>> resourceEntities = new HashMap<>();
            if (dataJson == null) {
                return null;
            }
            JSONObject resourceListJson = dataJson.optJSONObject("resource_list");
            if (resourceListJson != null) {
                Iterator<String> resourceKeys = resourceListJson.keys();
                while (resourceKeys.hasNext()) {
                    String resource = resourceKeys.next();
                    JSONArray entityArray = resourceListJson.optJSONArray(resource);
                    List<ResourceEntity> entities = new ArrayList<>();
                    if (entityArray != null && entityArray.length() > 0) {
                        for (int i = 0; i < entityArray.length(); i++) {
                            JSONObject entityJson = entityArray.getJSONObject(i);
                            // Missing fields fall back to the opt defaults, for example version 0
                            // when no version is given.
                            int version = entityJson.optInt("version");
                            int operation = entityJson.optInt("operation");
                            String url = entityJson.optString("url");
                            long size = entityJson.optLong("size");
                            String md5 = entityJson.optString("md5");
                            JSONObject versionRangeJson = entityJson.optJSONObject("sdk_version_range");
                            // sdk_version_range is required: without it versionRangeJson is null,
                            // this call throws and the whole parse returns null.
                            VersionRange versionRange = new VersionRange(versionRangeJson.optString("min"), versionRangeJson.optString("max"));
                            // Uses the platform separator and gives, for example, proj/game/3;
                            // this must match the folder layout that ResourceCache and
                            // ResourceDownloader write.
                            String cacheRelativePath = project + File.separator + resource + File.separator + version;
                            ResourceEntity entity = new ResourceEntity(version, operation, url, size, md5, versionRange, resource, project, cacheRelativePath);
                            entities.add(entity);
                        }
                    }
                    resourceEntities.put(resource, entities);
                }
            }
            ResourceList resourceList = new ResourceList();
            resourceList.project = project;
            resourceList.resources = resourceEntities;
            return resourceList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface QueryCallback {
        void onSuccess(ResourceList resourceList);

        void onFail(int code, String msg);
    }

}
