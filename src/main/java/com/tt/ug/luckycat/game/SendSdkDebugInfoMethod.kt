/*
 * Exposes a bridge call named luckycatSendSdkDebugInfo that writes a message from the page's
 * "data" map to the host Logger, choosing the log method by the level field.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONObject

class SendSdkDebugInfoMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatSendSdkDebugInfo"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        val map = params.getMap("data")
        val data: JSONObject? = map?.let { XReadableJSONUtils.xReadableMapToJSONObject(it) }
        val tag = data?.optString("tag")
        val level = data?.optString("level")
        val msg = data?.optString("msg")
        // Only info, debug, error and warning log anything; other levels and a missing data map
        // are dropped silently, and no callback is answered in any case.
        level?.let {
            when (it) {
                "info" -> Logger.i(tag, msg.toString())
                "debug" -> Logger.d(tag, msg.toString())
                "error" -> Logger.e(tag, msg.toString())
                "warning" -> Logger.w(tag, msg.toString())
            }
        }
    }
}
