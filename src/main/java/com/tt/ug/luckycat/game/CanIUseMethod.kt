/*
 * Answers the "luckycatCanIUse" bridge call by looking up the method named in data.method through
 * XBridge, for all platform types under "DEFAULT", and replying with isAvailable true or false.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridge
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger

class CanIUseMethod: XCoreBridgeMethod() {
    override fun getName(): String {
        return METHOD_NAME
    }

    override fun handle(params: XReadableMap, callbackFunc: XBridgeMethod.Callback, type: XBridgePlatformType) {
        // The "data" map is turned into a JSONObject only so its "method" string can be read. A
        // missing map leads to the "params empty" failure.
        val methodName = params.getMap("data")?.let {
            XReadableJSONUtils.xReadableMapToJSONObject(it)
        }
        Logger.d("js-bridge", "luckycatCanIUse  $methodName ")
        // A blank or absent method name fails with "params empty". Any non-blank name succeeds: an
        // unregistered name returns isAvailable=false rather than a failure.
        methodName?.optString("method")?.takeIf { it.isNotBlank() }?.let { method ->
            XBridge.findMethodClass(XBridgePlatformType.ALL, method, "DEFAULT")?.let {
                onSuccess(callbackFunc, HashMap<String, Any>().apply { put("isAvailable", true) }, "success")
            } ?: onSuccess(callbackFunc, HashMap<String, Any>().apply { put("isAvailable", false) })
        } ?: onFailure(callbackFunc, 0, "params empty")
    }

    private companion object {
        const val METHOD_NAME: String = "luckycatCanIUse"
    }
}
