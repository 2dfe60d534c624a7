/*
 * Persists ResourceEntity records in one SharedPreferences file per project, named lizard_ plus
 * the project and keyed by project, resource and version. Values are the strings produced by
 * EntitySerializer. ResourceManager.context must be set before any call, because every access goes
 * through it.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ResourceStore {

    /**
     * A serialization failure is printed and dropped, so no record is written. apply writes to
     * disk in the background, but a read right after it already sees the new value in memory.
     */
    public static void saveEntity(ResourceEntity entity) {
        String key = buildKey(entity.getProject(), entity.getResource(), entity.getVersion());
        try {
            putValue(entity.getProject(), key, EntitySerializer.serialize(entity));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void removeEntity(String project, String resource, int version) {
        String key = buildKey(project, resource, version);
        removeValue(project, key);
    }

    /**
     * For example, project p, resource game and version 3 give the key p_game_3.
     */
    private static String buildKey(String project, String resource, int version) {
        return project + "_" + resource + "_" + version;
    }

    private static void putValue(String project, String key, String value) {
        SharedPreferences preferences = ResourceManager.context.getSharedPreferences("lizard_" + project, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static void removeValue(String project, String key) {
        SharedPreferences preferences = ResourceManager.context.getSharedPreferences("lizard_" + project, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Returns a new map keyed by preference key. Entries that fail to deserialize or are not
     * strings are skipped one at a time, so one bad entry does not hide the rest.
     */
    public static Map<String, ResourceEntity> getEntities(String project) {
        SharedPreferences preferences = ResourceManager.context.getSharedPreferences("lizard_" + project, Context.MODE_PRIVATE);
        Map<String, ResourceEntity> result = new HashMap<>();
        try {
            Map<String, ?> map = preferences.getAll();
            Set<String> set = map.keySet();
            for (String key : set) {
                try {
                    ResourceEntity entity = (ResourceEntity) EntitySerializer.deserialize((String) map.get(key));
                    if (entity != null) {
                        result.put(key, entity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



}
