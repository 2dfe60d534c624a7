/*
 * Runs an HTTP request for web content. The "data" map supplies method, url, params,
 * body_content_type and header as strings, and an HttpRequest built from them is handed to
 * TaskRunner, so handle returns before any response arrives. The anonymous HttpCallback answers
 * the bridge callback later: on success with the parsed body and headers, on failure with the
 * request's error code and message. Access is declared PUBLIC here, while the other methods in
 * this package keep the base default.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONObject

class LuckyCatRequestNetworkMethod : XCoreBridgeMethod() {
    override fun getName() = "luckycatRequestNetwork"

    override fun getAccess(): XBridgeMethod.Access {
        return XBridgeMethod.Access.PUBLIC
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        val data = params.getMap("data")
        val jsonData: JSONObject? = if (data != null) XReadableJSONUtils.xReadableMapToJSONObject(data) else null
        if (jsonData == null) {
            onFailure(callback, 0, "data empty")
            return
        }
        // optString returns "" for absent keys, so HttpRequest receives empty strings rather than
        // nulls.
        val method = jsonData.optString("method")
        val url = jsonData.optString("url")
        // This local shadows the handle parameter `params`, so from here on `params` means the
        // request-parameter string.
        val params = jsonData.optString("params")
        val contentType = jsonData.optString("body_content_type")
        val header = jsonData.optString("header")
        Logger.d(
            "js-bridge",
            "${getName()} called with params url=$url, method=$method, params=$params, content_type=$contentType, header=$header"
        )

        TaskRunner.execute(HttpRequest(url, method, params, contentType, header, object : HttpRequest.HttpCallback {
            override fun onSuccess(bodyStr: String, header: String) {
                try {
                    val customParams = mutableMapOf<String, Any>()
                    // error_code 200 is a fixed value in the reply, not the response's HTTP
                    // status.
                    customParams["error_code"] = 200
                    customParams["error_message"] = "success"
                    // The body must be a JSON object; an array or plain text throws, and the catch
                    // below turns that into a failure carrying the exception text.
                    customParams["res_data"] = JSONObject(bodyStr)
                    if (header.isNotEmpty()) {
                        // Headers are parsed only when non-empty, so res_header is left out when
                        // there are none.
                        customParams["res_header"] = JSONObject(header)
                    }
                    // The qualifier is needed because inside the HttpCallback a bare onSuccess
                    // would resolve to the callback's own onSuccess(String, String).
                    this@LuckyCatRequestNetworkMethod.onSuccess(callback, customParams)
                    Logger.d("js-bridge", "${getName()} onsuccess $bodyStr $header")
                } catch (e: Throwable) {
                    onFailure(callback, 0, "$e")
                }
            }

            override fun onFailed(errorCode: Int, errorMsg: String) {
                Logger.d("js-bridge", "${getName()} onFail $errorCode $errorMsg")
                val customParams = mutableMapOf<String, Any>()
                customParams["error_code"] = errorCode
                customParams["error_message"] = errorMsg
                // The bridge code is 0, and the request's own error code and message travel in the
                // extra fields.
                onFailure(callback, 0, "request failed", customParams)
            }
        }))

    }
}
