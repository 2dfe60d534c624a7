/*
 * Bridge method "luckycatIsLogin" reports the host's login state to the page as is_login in a
 * success result.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONException

class LuckycatIsLoginMethod : XCoreBridgeMethod() {

    override fun getName(): String {
        return "luckycatIsLogin"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        try {
            val result = mutableMapOf<String, Any?>()
            // The state is sent as the integer 1 or 0, not as a boolean.
            result["is_login"] = if (LuckyCatConfigManager.getInstance().isLoggedIn) 1 else 0
            onSuccess(callback, result, "success")
        } catch (e: JSONException) {
            // A null exception message becomes an empty string, and the failure code is 0.
            onFailure(callback, 0, e.message ?: "")
        }
    }
}
