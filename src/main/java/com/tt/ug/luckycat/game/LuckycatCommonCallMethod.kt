/*
 * Forwards "luckycatCommonCall" to CommonManager. The "data" map is converted to a JSONObject and
 * passed along with the "type" string. A missing "data" map fails with code 2 and error_code
 * 90031. An empty type skips the forward but still replies success.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.api.manager.CommonManager
import org.json.JSONException

class LuckycatCommonCallMethod : XCoreBridgeMethod() {
    override fun getName(): String = "luckycatCommonCall"

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        val data = params.getMap("data")?.let { XReadableJSONUtils.xReadableMapToJSONObject(it) }
        if (data == null) {
            val errorData = mutableMapOf<String, Any?>()
            try {
                errorData["error_code"] = 90031
                errorData["error_msg"] = "input_params_empty"
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            onFailure(callback, 2, "data empty", errorData)
        } else {
            // This local shadows the platform-type parameter of handle.
            val type = params.getString("type")
            if (type.isNotEmpty()) {
                CommonManager.onCommonCall(type, data)
            }
            onSuccess(callback, mutableMapOf<String, Any?>(), "success")
        }
    }
}
