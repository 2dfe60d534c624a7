/*
 * Exposes a bridge call named luckycatLogin that starts a host login and reports its outcome to
 * the web page. handle needs an Activity from the host. It stores the callback and this method on
 * the LuckycatJsBridgeHelper as the pending login, then calls LuckyCatConfigManager.login with the
 * optional platform and enter_from strings. Either ILoginCallback outcome answers through the
 * callback held by the helper, not the one captured here. It then clears both pending fields so a
 * later login starts fresh.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback
import com.bytedance.ug.sdk.luckycat.impl.browser.jsbridge.LuckycatJsBridgeHelper
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONException
import org.json.JSONObject

class LoginMethod : XCoreBridgeMethod() {


    override fun getName(): String {
        return "luckycatLogin"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.d("js-bridge", "$name called with params $params")
        val activity: Activity? = contextProviderFactory?.provideInstance(Activity::class.java)
        if (activity != null) {
            val jsbHelper: LuckycatJsBridgeHelper? =
                contextProviderFactory?.provideInstance(LuckycatJsBridgeHelper::class.java)
            // The result goes to whatever callback is pending on the helper when login ends; if
            // the host provides no helper, nothing is stored and no result is sent.
            jsbHelper?.mPendingLoginBridgeContext = callback
            jsbHelper?.mPendingLoginMethod = this
            val platform: String? = params.getString("platform")
            val enterFrom: String? = params.getString("enter_from")

            LuckyCatConfigManager.getInstance()
                .login(activity, platform, enterFrom, object : ILoginCallback {
                    override fun loginSuccess() {
                        val statusJson = JSONObject()
                        try {
                            statusJson.put("status", 1)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        if (jsbHelper != null) {
                            val callContext = jsbHelper.mPendingLoginBridgeContext
                            if (callContext != null)
                                // Success answers with an empty data map and the message
                                // "success".
                                onSuccess(callContext, mutableMapOf(), "success")
                        }
                        jsbHelper?.mPendingLoginBridgeContext = null
                        jsbHelper?.mPendingLoginMethod = null
                    }

                    override fun loginFailed(errCode: Int, errMsg: String?) {
                        // Failure data carries the host's code and message plus status 0, e.g.
                        // {detail_err_code: 5, detail_err_msg: "", status: 0} for code 5 with a
                        // null message.
                        val failData = mutableMapOf<String, Any>()
                        try {
                            failData["detail_err_code"] = errCode
                            failData["detail_err_msg"] = errMsg ?: ""
                            failData["status"] = 0
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        if (jsbHelper != null) {
                            val callContext = jsbHelper.mPendingLoginBridgeContext
                            if (callContext != null)
                                onFailure(
                                    callContext,
                                    0,
                                    "login failed",
                                    failData
                                )
                        }
                        // Clearing both fields after either outcome keeps a finished login from
                        // answering a later bridge call.
                        jsbHelper?.mPendingLoginBridgeContext = null
                        jsbHelper?.mPendingLoginMethod = null
                    }
            })
        } else {
            onFailure(callback, 0, "activity not provided in host")
        }
    }
}
