package com.bytedance.ug.sdk.luckycat.utils

import org.json.JSONObject

object JsonUtils {

    /** Each key of the object with its value as a string. */
    @JvmStatic
    fun jsonToMap(json: JSONObject): MutableMap<String, String> {
        val map = HashMap<String, String>()
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // optString gives values that are not strings as their text, e.g. 5 as "5".
            map[key] = json.optString(key)
        }
        return map
    }
}
