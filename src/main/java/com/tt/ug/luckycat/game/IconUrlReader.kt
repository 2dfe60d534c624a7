/*
 * Looks up the icon_url string stored under one task key in the task data JSON from
 * SettingsManager. It is also a Function0, so it can be passed as a zero-argument function. It
 * returns null when the data is empty, the key has no object, the URL is empty, or parsing throws.
 */
package com.tt.ug.luckycat.game

import android.text.TextUtils
import org.json.JSONObject

class IconUrlReader(private val taskKey: String) :
    Function0<String?> {
    override fun invoke(): String? {
        return readIconUrl()
    }

    fun readIconUrl(): String? {
        try {
            val taskData = SettingsManager.getTaskData()
            if (!TextUtils.isEmpty(taskData)) {
                val jsonObject = JSONObject(taskData)
                val optJSONObject = jsonObject.optJSONObject(taskKey)
                // A missing object for taskKey gives an empty string, which the next check turns
                // into null.
                val iconUrl = optJSONObject?.optString("icon_url")?:""
                if (!TextUtils.isEmpty(iconUrl)) {
                    return iconUrl
                }
            }
        } catch (e: Exception) {

        }
        return null
    }

}
