// Stand-in for the outside bridge framework (com.bytedance.ies.xbridge), written for this project.
package com.bytedance.ies.xbridge.utils

import com.bytedance.ies.xbridge.XReadableArray
import com.bytedance.ies.xbridge.XReadableMap
import org.json.JSONArray
import org.json.JSONObject

object XReadableJSONUtils {
    fun xReadableMapToJSONObject(map: XReadableMap): JSONObject = JSONObject(map.toMap())

    fun xReadableArrayToJSONArray(array: XReadableArray): JSONArray = JSONArray(array.toList())
}
