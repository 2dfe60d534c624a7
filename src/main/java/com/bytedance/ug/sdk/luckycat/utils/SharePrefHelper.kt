package com.bytedance.ug.sdk.luckycat.utils

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads and writes values in a SharedPreferences file: the SDK's own file unless a name is given.
 */
class SharePrefHelper private constructor(private val prefs: SharedPreferences) {

    fun getPref(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun getPref(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun getPref(key: String, defValue: Long): Long = prefs.getLong(key, defValue)

    /**
     * Falls back to defValue if null comes back.
     */
    fun getPref(key: String, defValue: String): String = prefs.getString(key, defValue) ?: defValue

    /** A JSONObject is stored as its string; a missing or unreadable value gives defValue. */
    fun getPref(key: String, defValue: JSONObject): JSONObject {
        // A value stored under the key as another type makes getString throw ClassCastException;
        // only unreadable JSON falls back to defValue.
        val value = prefs.getString(key, null) ?: return defValue
        return try {
            JSONObject(value)
        } catch (e: JSONException) {
            defValue
        }
    }

    fun setPref(key: String, value: Boolean) {
        // Each setter commits its own edit with apply(): the value is visible in memory at once
        // and written to disk later.
        prefs.edit().putBoolean(key, value).apply()
    }

    fun setPref(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun setPref(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    fun setPref(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun setPref(key: String, value: JSONObject) {
        prefs.edit().putString(key, value.toString()).apply()
    }

    companion object {
        private const val DEFAULT_NAME = "pangrowth_luckycat_prefs"

        /**
         * The SDK's file, reached through the process's Application: SettingsManager reads it while
         * the SDK starts, before any context has been handed to the SDK.
         */
        @JvmStatic
        fun getInstance(): SharePrefHelper {
            // Reflection into the framework's ActivityThread. A null result makes the cast throw.
            val application = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null) as Context
            return getInstance(application)
        }

        @JvmStatic
        @JvmOverloads
        fun getInstance(context: Context, name: String = DEFAULT_NAME): SharePrefHelper =
            SharePrefHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE))
    }
}
