/*
 * Gets and keeps WeChat access tokens. isTokenValid judges the stored token by its age. The
 * refresh methods trade a refresh token for a new set on TaskRunner. authorize and requestAuth run
 * the full flow: they install a listener on wxAuth, send the auth request, then exchange the
 * returned auth code through getToken. Every path that gets tokens writes them to tokenStore, and
 * the authorization paths and refreshTokenForMethod also tell wxAuth's token listener. The
 * bridge-facing methods hold their method and callback only through SoftReference, so results
 * reach them only while both are still reachable.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXTokenData
import com.bytedance.ug.sdk.luckycat.utils.Logger
import java.lang.ref.SoftReference

object WxTokenHelper {
    private const val TAG = "WXAuth"
    /**
     * 90 minutes in milliseconds: 1000 × 60 × 90 = 5,400,000.
     */
    private val TOKEN_VALIDITY_MS = 1000L * 60 * 90       // token有效期 90分钟
    private val wxAuth: WXAuth by lazy {
        WXAuth.getInstance(context)
    }
    private val tokenStore: TokenStore by lazy {
        TokenStore.getInstance(context)
    }
    /**
     * Resolved on first use of wxAuth or tokenStore, so LuckyCatConfigManager must already hold a
     * context by then.
     */
    private val context: Context by lazy {
        LuckyCatConfigManager.getInstance().context
    }


    /**
     * Used by refreshTokenWithParams. A successful refresh is saved and passed on. A failed
     * refresh falls back to authorize with the same callback, so the caller ends up with the
     * result of a full authorization rather than the refresh error.
     */
    private class RefreshCallback(
        val refreshToken: String, val callback: TokenCallback,
        val map: Map<String, String>?
    ) : TokenCallback {
        override fun onSuccess(data: WXTokenData) {
            Logger.d(TAG, "refreshTokenReAuth success $data")
            tokenStore.saveToken(data.accessToken, data.refreshToken, data.openId)
            callback.onSuccess(data)
        }

        override fun onFailure(code: Int, msg: String) {
            Logger.d(TAG, "refreshTokenReAuth $code, $msg")
            authorize(callback)
        }

        override fun onOpenWx() {

        }
    }

    /**
     * Links wxAuth's listener to a TokenCallback for authorize. A failed authorization becomes
     * code -999. A failed code-for-token exchange becomes -9991, whatever code it reported itself.
     * A success is passed on, then saved and announced to wxAuth's token listener.
     */
    private class AuthCallbackAdapter(val callback: TokenCallback) : WXAuth.AuthListener {
        /**
         * Never changes, so isActive always reports true.
         */
        private val enabled: Boolean = true

        override fun onAuthSuccess(resultMap: Map<String, Any>) {
            // A missing "authCode" entry turns into the string "null" through toString() and is
            // still sent to getToken.
            val authCode = resultMap["authCode"]
            val openId = resultMap["authOpenId"]
            Logger.d(TAG, "requestAuth: onSuccess, openId = $openId")

            getToken(authCode.toString(), object : TokenCallback {
                override fun onSuccess(data: WXTokenData) {
                    Logger.d(TAG, "getToken onSuccess, $data")
                    // The callback runs before saveToken, so code inside it that reads tokenStore
                    // still sees the previous tokens.
                    callback.onSuccess(data)
                    tokenStore.saveToken(data.accessToken, data.refreshToken, data.openId)
                    // getTokenListener() may return null; then no update is announced.
                    val iTokenListener = wxAuth.getTokenListener()
                    iTokenListener?.onTokenUpdate(
                        data.accessToken, data.refreshToken,
                        data.openId
                    )
                }

                override fun onFailure(code: Int, msg: String) {
                    Logger.i(TAG, "getToken onFailure: msg = $msg, errCode = $code")
                    callback.onFailure(
                        -9991,
                        "Get token from server failed"
                    )
                }

                override fun onOpenWx() {

                }

            })
        }

        override fun isActive(): Boolean = enabled

        override fun onAuthFail() {
            Logger.i(TAG, "requestAuth onFailure")
            callback.onFailure(-999, "Wechat auth failed")
        }

        override fun onOpenWx() {
            Logger.i(TAG, "requestAuth onOpenWx")
            // Passed on so the caller learns that WeChat is being opened.
            callback.onOpenWx()
        }

    }

    /**
     * Example: a token saved 30 minutes ago gives 1,800,000 ms, which is inside the window, so the
     * result is true. One saved 91 minutes ago gives 5,460,000 ms, which is above 5,400,000, so
     * the result is false.
     */
    @JvmStatic
    fun isTokenValid(): Boolean {
        // The stored timestamp is wall-clock time, so it survives a reboot; a clock set back makes
        // the difference negative and the token invalid.
        val diff = System.currentTimeMillis() - tokenStore.getAccessTokenTimestamp()
        Logger.i(TAG, "interval: $diff")
        // A timestamp of 0 (nothing saved yet) gives a difference far above 90 minutes; a
        // difference of 0 is rejected by the lower bound.
        return diff >= 1 && diff <= TOKEN_VALIDITY_MS
    }

    /**
     * Runs a WxTokenRefreshTask for the current app ID. The wrapper callback saves the new token
     * set before passing it on and forwards failures unchanged. With no app ID only a log line is
     * written and callback is never called. Unlike the authorization paths, wxAuth's token
     * listener is not told.
     */
    @JvmStatic
    fun refreshToken(refreshToken: String, callback: TokenCallback) {
        val appID = wxAuth.getAppId()
        if (appID != null) {
            Logger.i(TAG, "WXTokenHelper refreshToken appId is $appID")
            TaskRunner.execute(
                WxTokenRefreshTask(
                appID, refreshToken, object : TokenCallback {
                    override fun onSuccess(data: WXTokenData) {
                        tokenStore.saveToken(data.accessToken, data.refreshToken, data.openId)
                        callback.onSuccess(data)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        callback.onFailure(code, msg)
                    }

                    override fun onOpenWx() {

                    }

                }))
        } else
            Logger.i(TAG, "WXTokenHelper refreshToken appId is null")
    }

    /**
     * 根据authCode获取token
     */
    @JvmStatic
    fun getToken(authCode: String, callback: TokenCallback) {
        // Queues a WXTokenRequest that trades the auth code for a token set. The callback gets the
        // raw result and nothing is saved here; saving is left to the callback, as each caller in
        // this object does.
        Logger.d(TAG, "WXTokenHelper getToken, callback is $callback")
        TaskRunner.execute(WXTokenRequest(authCode, callback))
    }

    /**
     * 尝试刷新token，刷新失败，尝试重新授权
     */
    @JvmStatic
    fun refreshTokenForMethod(
        refreshToken: String,
        method: AuthWechatPayMethod,
        callback: XBridgeMethod.Callback
    ) {
        //避免内存泄露
        val methodRef = SoftReference<AuthWechatPayMethod>(method)
        val callbackRef = SoftReference<XBridgeMethod.Callback>(callback)
        Logger.i(WxTokenHelper.TAG, "refreshToken method = $method, callback =$callback")
        // On success, accessToken and openId go to the bridge method, then the set is saved and
        // announced. On failure, the flow restarts as a full authorization through requestAuth.
        refreshToken(
            refreshToken,
            object : TokenCallback {
                override fun onSuccess(data: WXTokenData) {
                    Logger.d(WxTokenHelper.TAG, "refreshToken onSuccess, data = $data")
                    // When either soft reference has been cleared, the chain is null and nothing
                    // is delivered. The log then shows which reference is gone. The saving and
                    // announcing below happen either way.
                    if (callbackRef.get()?.let { it ->
                            methodRef.get()?.onSuccess(
                                it,
                                mapOf(
                                    "accessToken" to data.accessToken,
                                    "openId" to data.openId
                                ),
                                "success"
                            )
                        } == null) {
                        Logger.i(
                            WxTokenHelper.TAG,
                            "refreshToken onSuccess, callbackRef.get() is ${(callbackRef.get())}, methodRef.get() is ${(methodRef.get())}"
                        )
                    }
                    tokenStore.saveToken(data.accessToken, data.refreshToken, data.openId)
                    val iTokenListener = wxAuth.getTokenListener()
                    iTokenListener?.onTokenUpdate(
                        data.accessToken, data.refreshToken,
                        data.openId
                    )
                }

                override fun onFailure(code: Int, msg: String) {
                    Logger.i(
                        WxTokenHelper.TAG,
                        "refreshToken onFailure: msg = $msg, errCode = $code"
                    )
                    //如果刷新出错，尝试重新授权
                    AuthWechatPayMethod.registerListener(method, callback)
                    requestAuth(method, callback)
                }

                override fun onOpenWx() {

                }
            }
        )
    }
    /**
     * Works like refreshToken but wraps the caller's callback in RefreshCallback, so a failed
     * refresh falls back to authorize. map is also handed to WxTokenRefreshTask. With no app ID
     * only a log line is written.
     */
    fun refreshTokenWithParams(
            refreshToken: String,map: Map<String, String>? = null,callback: TokenCallback) {
        wxAuth.getAppId()?.let {
            TaskRunner.execute(
                    WxTokenRefreshTask(
                            it, refreshToken, RefreshCallback(refreshToken, callback, map),map
                    ))
        } ?: Logger.i(TAG, "WXTokenHelper refreshToken appId is null")
    }
    /**
     * 重新授权逻辑
     */
    @JvmStatic
    fun requestAuth(method: XCoreBridgeMethod, callback: XBridgeMethod.Callback) {
        // Installs a listener for one authorization and then sends the request. The listener
        // reports to the bridge method through soft references, so a cleared method or callback
        // only produces a log line.
        val methodRef = SoftReference<XCoreBridgeMethod>(method)
        val callbackRef = SoftReference<XBridgeMethod.Callback>(callback)
        wxAuth.setAuthListener(object : WXAuth.AuthListener {
            private val enabled: Boolean = true

            override fun onAuthSuccess(resultMap: Map<String, Any>) {
                // A missing "authCode" entry becomes the string "null" through toString() before
                // the exchange.
                val authCode = resultMap["authCode"]
                val openId = resultMap["authOpenId"]
                Logger.d(WxTokenHelper.TAG, "requestAuth: onSuccess, openId = $openId")
                getToken(authCode.toString(), object : TokenCallback {
                    override fun onSuccess(data: WXTokenData) {
                        Logger.d(WxTokenHelper.TAG, "getToken onSuccess, $data")

                        // The result goes to the bridge method first. The tokens are then saved
                        // and announced even when no bridge caller remains to receive them.
                        if (callbackRef.get()?.let { it ->
                                methodRef.get()?.onSuccess(
                                    it,
                                    mapOf(
                                        "accessToken" to data.accessToken,
                                        "openId" to data.openId
                                    ),
                                    "success"
                                )
                            } == null) {
                            Logger.i(
                                WxTokenHelper.TAG,
                                "getToken onSuccess, callbackRef.get() is ${(callbackRef.get())}, methodRef.get() is ${(methodRef.get())}"
                            )
                        }
                        //保存刷新之后的token
                        tokenStore.saveToken(data.accessToken, data.refreshToken, data.openId)
                        val iTokenListener = wxAuth.getTokenListener()
                        iTokenListener?.onTokenUpdate(
                            data.accessToken, data.refreshToken,
                            data.openId
                        )
                    }

                    override fun onFailure(code: Int, msg: String) {
                        Logger.i(
                            WxTokenHelper.TAG,
                            "getToken onFailure: msg = $msg, errCode = $code"
                        )
                        // A server failure is reported as -9991, whatever code the token request
                        // gave. Only the method reference is checked on this path.
                        if (methodRef.get()?.let { it ->
                                it.onFailure(
                                    callback,
                                    -9991,
                                    "Get token from server failed"
                                )
                            } == null) {
                            Logger.i(
                                WxTokenHelper.TAG,
                                "getToken onFailure, callbackRef.get() is ${(callbackRef.get())}, methodRef.get() is ${(methodRef.get())}"
                            )
                        }
                    }

                    override fun onOpenWx() {

                    }
                })
            }

            override fun isActive(): Boolean = enabled

            override fun onAuthFail() {
                Logger.i(WxTokenHelper.TAG, "requestAuth onFailure")
                // An authorization failure is reported as -999, but only while both references are
                // still reachable.
                if (callbackRef.get()?.let { it ->
                        methodRef.get()?.onFailure(
                            it,
                            -999,
                            "Wechat auth failed"
                        )
                    } == null) {
                    Logger.i(
                        WxTokenHelper.TAG,
                        "requestAuth onFailure, callbackRef.get() is ${(callbackRef.get())}, methodRef.get() is ${(methodRef.get())}"
                    )
                }
            }

            override fun onOpenWx() {
                Logger.i(WxTokenHelper.TAG, "requestAuth onOpenWX")
            }
        })
        // The listener must be registered before sendAuthRequest() starts the auth flow, or the result would
        // have no receiver.
        wxAuth.sendAuthRequest()
    }


    /**
     * 进入授权界面，完整流程（唤起微信授权页获取code；网络请求，根据code取token）
     */
    fun authorize(callback: TokenCallback) {
        // Full authorization for a plain TokenCallback. AuthCallbackAdapter turns WeChat's result
        // and the code-for-token exchange into onSuccess or onFailure on callback.
        wxAuth.setAuthListener(AuthCallbackAdapter(callback))
        wxAuth.sendAuthRequest()
    }

    /**
     * Result contract for token requests. Within this object only AuthCallbackAdapter forwards
     * onOpenWx; the other wrappers leave it empty.
     */
    interface TokenCallback {
        fun onSuccess(data: WXTokenData)
        fun onFailure(code: Int, msg: String)
        fun onOpenWx()
    }
}
