/*
 * Handles the "luckycatAuthAlipay" bridge call: it forwards the caller's "auth_info" string to
 * LuckyCatConfigManager.authAlipay and relays the result. A check on a hard-coded package name
 * runs first. When that app is not installed, the call fails at once with an error_code/error_msg
 * map and no auth is attempted. Otherwise the auth call is passed to TaskRunner.execute, and the
 * answer comes back from the IAuthCallback.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.IAuthCallback
import com.bytedance.ug.sdk.luckycat.api.utils.ToolUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONException
import org.json.JSONObject

class AuthAlipayMethod: XCoreBridgeMethod() {
    override fun getName(): String {
        return METHOD_NAME
    }

    override fun handle(params: XReadableMap, callbackFunc: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        // The value is read before the install check but is used only by the auth call.
        val auth_info = params.getString("auth_info")
        if (!ToolUtils.isInstalledApp("com.eg.android.AlipayGphone")) {
            val result = LinkedHashMap<String, Any>()
            try {
                result["error_code"] = 90021
                result["error_msg"] = "alipay_not_install"
            }catch (e:JSONException) {
                e.printStackTrace()
            }
            onFailure(callbackFunc, 0, "", result)
            return
        }

        TaskRunner.execute {
            LuckyCatConfigManager.getInstance().authAlipay(auth_info,
                object : IAuthCallback {
                    override fun onSuccess(jsonObject: JSONObject) {
                        val result = LinkedHashMap<String, Any>()
                        // The success data holds each top-level key of the returned JSONObject
                        // with its value, kept by the LinkedHashMap in the order the iterator
                        // gives them.
                        val keys = jsonObject.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            val obj = jsonObject.get(key)
                            result[key] = obj
                        }
                        onSuccess(callbackFunc, result)

                    }

                    override fun onFailed(errCode: Int, errMsg: String) {
                        val result = LinkedHashMap<String, Any>()
                        try {
                            result["error_code"] = errCode
                            result["error_msg"] = errMsg
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        // The bridge failure uses code 0 and an empty message. The real code and
                        // message travel in the data map, in the same shape as the not-installed
                        // case.
                        onFailure(callbackFunc, 0, "", result)
                    }

                })
        }
    }

    private companion object {
        const val METHOD_NAME: String = "luckycatAuthAlipay"
    }
}
