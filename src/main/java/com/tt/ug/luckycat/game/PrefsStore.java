/*
 * Wraps SharedPreferences opened in private mode and caches one wrapper per file name, with a
 * default file for callers that pass no name. Every put writes through its own editor with apply,
 * so it returns at once without a result. remove uses commit and reports success, and the getters
 * pass the caller's default through.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PrefsStore {
    /**
     * SharedPreferences
     */
    private SharedPreferences prefs = null;

    private static final String DEFAULT_PREFS_NAME = "ug_pendant_view.prefs";

    /**
     * Keyed by preference file name; no code here removes entries, so each wrapper stays cached
     * once created.
     */
    private static Map<String, PrefsStore> instances = new HashMap<>();

    private PrefsStore(Context context, String prefsName) {
        // Only the SharedPreferences handle is kept, not the context.
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance(Context context) {
        return getInstance(context, DEFAULT_PREFS_NAME);
    }

    /**
     * The lock is taken only on a cache miss and the lookup is repeated inside it, so two threads
     * asking for a new name at once still create one wrapper. The context is used only when the
     * wrapper is first created; later calls for the same name ignore it.
     */
    public static PrefsStore getInstance(Context context, String prefsName) {
        PrefsStore ins = instances.get(prefsName);
        if (ins == null) {
            synchronized (PrefsStore.class) {
                ins = instances.get(prefsName);
                if (ins == null) {
                    ins = new PrefsStore(context, prefsName);
                    instances.put(prefsName, ins);
                }
            }
        }

        return ins;
    }

    public void putBoolean(String p_strKey, boolean p_bValue) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(p_strKey, p_bValue);
        // apply updates the in-memory values immediately and writes to disk in the background,
        // reporting no failure.
        editor.apply();
    }

    public void putString(String p_strKey, String p_strValue) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(p_strKey, p_strValue);
        editor.apply();
    }

    public void putStringSet(String p_strKey, Set<String> p_strValue) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putStringSet(p_strKey, p_strValue);
        editor.apply();
    }


    public void putFloat(String p_strKey, float p_fValue) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putFloat(p_strKey, p_fValue);
        editor.apply();
    }

    public void putInt(String p_strKey, int p_iValue) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(p_strKey, p_iValue);editor.apply();
    }

    public void putLong(String p_strKey, long p_lValue) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong(p_strKey, p_lValue);
        editor.apply();
    }

    /**
     * p_bDefault is unboxed for the call, so passing null throws NullPointerException.
     */
    public boolean getBoolean(String p_strKey, Boolean p_bDefault) {
        return this.prefs.getBoolean(p_strKey, p_bDefault);
    }

    public String getString(String p_strKey, String p_strDefault) {
        return this.prefs.getString(p_strKey, p_strDefault);
    }

    public Set<String> getStringSet(String p_strKey, Set<String> p_strDefault) {
        return this.prefs.getStringSet(p_strKey, p_strDefault);
    }


    public int getInt(String p_strKey, int p_iDefault) {
        return this.prefs.getInt(p_strKey, p_iDefault);
    }

    public long getLong(String p_strKey, long p_lDefault) {
        return this.prefs.getLong(p_strKey, p_lDefault);
    }

    public float getFloat(String p_strKey, float p_fDefault) {
        return this.prefs.getFloat(p_strKey, p_fDefault);
    }

    public boolean contains(String p_strKey) {
        return this.prefs.contains(p_strKey);
    }

    public boolean remove(String p_strKey) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.remove(p_strKey);
        // Unlike the puts, commit writes synchronously and returns false if the write failed.
        return editor.commit();
    }

    public Map<String,?> getAll() {
        return this.prefs.getAll();
    }
}
