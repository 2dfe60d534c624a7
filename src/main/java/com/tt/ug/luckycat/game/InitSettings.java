/*
 * Holds the settings JSON for the process, first loaded from the "init_settings" shared preference
 * and later replaced through setSettingsJson. Every typed getter goes through getString, which
 * expects each key to map to an object with a "value" field and falls back to the caller's default
 * on a missing key, a non-object entry or any exception. getInt and getLong then parse that string
 * and return their default on failure, while getJsonArray returns null.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.utils.SharePrefHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Initialize settings
 */
public class InitSettings {


    /**
     * volatile so a JSON string set by one thread, such as a network callback, is seen by readers
     * on other threads.
     */
    private volatile String settingsJson;
    private Context context;
    private static volatile InitSettings instance = null;

    /**
     * With a null context both fields stay null and no preference is read.
     */
    private InitSettings(Context context) {
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        settingsJson = SharePrefHelper.getInstance(this.context)
                .getPref("init_settings","");
    }

    /**
     * get inst of Settings
     */
    public static InitSettings getInstance(Context context) {
        // Double-checked locking; the context passed on the first call is the one kept, and
        // contexts passed later are ignored.
        if (instance == null) {
            synchronized (InitSettings.class) {
                if (instance == null) {
                    instance = new InitSettings(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only the in-memory copy changes; nothing here writes the preference.
     */
    public void setSettingsJson(String settingsJson) {
        this.settingsJson = settingsJson;
    }

    public JSONArray getJsonArray(String key) {
        try {
            String jsonStr = getString(key, "");
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }
            return new JSONArray(jsonStr);
        } catch (Throwable e) {
            return null;
        }
    }

    public long getLong(String key, long defaultValue) {
        try {
            String valStr = getString(key, "");
            if (TextUtils.isEmpty(valStr)) {
                return defaultValue;
            }
            // A value such as "12" gives 12; "abc" or "1.5" throws NumberFormatException and the
            // catch returns defaultValue.
            return Long.valueOf(valStr);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public int getInt(String key, int defaultValue) {
        try {
            String valStr = getString(key, "");
            if (TextUtils.isEmpty(valStr)) {
                return defaultValue;
            }
            return Integer.valueOf(valStr);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue) {
        try {
            if (TextUtils.isEmpty(key)) {
                return defaultValue;
            }
            // For settings {"k":{"value":"7"}}, getString("k", "0") gives "7", while {"k":"7"}
            // gives "0" because that entry is not an object.
            JSONObject settings = new JSONObject(settingsJson);
            if (!settings.has(key)){
                return defaultValue;
            }
            JSONObject jsonObject = settings.optJSONObject(key);
            if(jsonObject == null){
                return defaultValue;
            }
            return jsonObject.optString("value", String.valueOf(defaultValue));
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public boolean hasTriedShowBigRedPacket() {
        return SharePrefHelper.getInstance(context)
                .getPref("key_had_try_show_big_red_packet", false);
    }

}
