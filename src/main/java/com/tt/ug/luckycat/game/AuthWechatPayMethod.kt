/*
 * Bridge method "authWechatPay" returns a WeChat access token and open id to the calling page, or
 * fails when there is no Context or WeChat is missing. It prefers the TokenStore set: it returns
 * that set while WxTokenHelper judges it valid, and otherwise refreshes it with the stored refresh
 * token. Next it refreshes with the host token provider's refresh token. If neither set is
 * complete, it registers a listener and requests a new authorization. The listener, held in
 * busListener, answers on a RefreshTokenEvent through soft references to the method and callback.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.eventbus.IBusListener
import com.bytedance.ug.sdk.luckycat.utils.eventbus.LuckycatEvent
import com.bytedance.ug.sdk.luckycat.utils.eventbus.LuckycatEventBus
import java.lang.ref.SoftReference

class AuthWechatPayMethod : XCoreBridgeMethod() {

    companion object AuthMethodCompanion {

        private const val TAG = "WXAuth"

        // The listener of the latest auth request that needs the token event.
        @JvmStatic
        private var busListener: IBusListener? = null

        /**
         * This must run before WxTokenHelper.requestAuth, as handle does, so that a
         * RefreshTokenEvent posted during that call already finds a listener. Each call overwrites
         * busListener, which keeps only the latest listener.
         */
        @JvmStatic
        fun registerListener(
            authWechatPayMethod: AuthWechatPayMethod,
            callback: XBridgeMethod.Callback
        ) {
            // Each call builds its own listener, so the token event answers this caller's
            // callback.
            busListener =
                AuthCallbackListener(
                    methodRef = SoftReference(authWechatPayMethod),
                    callbackRef = SoftReference(callback)
                )
            // The listener removes itself when a RefreshTokenEvent arrives, so each auth round
            // adds its own.
            LuckycatEventBus.getInstance().addListener(busListener)
        }

    }

    override fun getName(): String {
        return "authWechatPay"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d(TAG, "$name called with params $params")
        // Without a Context no token source can be reached, so the flow skips to the failure at
        // the end.
        val context = contextProviderFactory?.provideInstance(Context::class.java)
        if (context != null) {
            val wxAuth = WXAuth.getInstance(context)
            if (!wxAuth.isWechatInstalled()) {
                LuckyCatConfigManager.getInstance()
                    .showToast(
                        context,
                        context.resources.getString(R.string.wx_not_installed_hint)
                    )
                Logger.i(TAG, "Wechat has not been installed")
                onFailure(callback, 0, "Wechat has not been installed")
                return
            }
            val tokenStore = TokenStore.getInstance(context)
            val accessToken = tokenStore.accessToken
            val openId = tokenStore.openId
            val refreshToken = tokenStore.refreshToken
            // Empty strings count as missing, so the cached set is used only when all three values
            // are non-empty. A partial set falls through to the host provider.
            if (!accessToken.isNullOrEmpty() && !openId.isNullOrEmpty() && !refreshToken.isNullOrEmpty()) {
                if (WxTokenHelper.isTokenValid()) {
                    Logger.i(TAG, "cached token valid, return to FE")
                    onSuccess(
                        callback, mutableMapOf(
                            "accessToken" to accessToken,
                            "openId" to openId
                        ), "success"
                    )
                } else {
                    // WxTokenHelper sends the answer for this branch using this method and
                    // callback, so nothing is sent here.
                    WxTokenHelper.refreshTokenForMethod(refreshToken, this, callback)
                    Logger.i(TAG, "cached token invalid, refresh token")
                }
                // Returning here means that once a cached set exists, the provider and a fresh
                // authorization are never tried.
                return
            }
            val wxTokenProvider = wxAuth.tokenProvider
            // A null tokenProvider makes all three values null, which leads to the
            // fresh-authorization branch.
            val developerAccessToken = wxTokenProvider?.provideAccessToken()
            val developerRefreshToken = wxTokenProvider?.provideRefreshToken()
            val developerOpenId = wxTokenProvider?.provideOpenId()
            if (!developerAccessToken.isNullOrEmpty() && !developerOpenId.isNullOrEmpty() && !developerRefreshToken.isNullOrEmpty()) {
                // Only the provider's refresh token is passed on; its access token and open id are
                // just checked for presence.
                WxTokenHelper.refreshTokenForMethod(developerRefreshToken, this, callback)
                Logger.i(TAG, "refresh developer token")
            } else {
                registerListener(this, callback)
                WxTokenHelper.requestAuth(this, callback)
                // Each token appears in the log only when it is null or empty; otherwise "***" is
                // logged in its place.
                Logger.i(
                    TAG,
                    "developer token info is : accessToken = ${if (developerAccessToken.isNullOrEmpty()) developerAccessToken else "***"}, refreshToken = ${if (developerRefreshToken.isNullOrEmpty()) developerRefreshToken else "***"}, openId = $developerOpenId, requestAuth"
                )
            }
            return
        }
        onFailure(callback, 0, "context not provided in host")
    }

    class AuthCallbackListener(
        val methodRef: SoftReference<AuthWechatPayMethod>,
        val callbackRef: SoftReference<XBridgeMethod.Callback>
    ) : IBusListener {
        /**
         * Events of any other type are ignored and leave the listener registered.
         */
        override fun onBusEvent(iBusEvent: LuckycatEvent?) {
            if (iBusEvent is RefreshTokenEvent) {
                // Removed before handling, so each registration answers at most one RefreshTokenEvent.
                LuckycatEventBus.getInstance().removeListener(this)
                Logger.e(
                    TAG,
                    "GetWXTokenMethod onBusEvent,  methodRef.get is ${methodRef.get()}, callbackRef.get is ${callbackRef.get()}, isRefreshSuccess = ${iBusEvent.isRefreshSuccess}, accessToken = ${if (iBusEvent.accessToken.isNullOrEmpty()) iBusEvent.accessToken else "***"}, openId = ${iBusEvent.openId}"
                )
                // The !! below rest on these non-empty checks.
                if (iBusEvent.isRefreshSuccess && !iBusEvent.accessToken.isNullOrEmpty()
                    && !iBusEvent.openId.isNullOrEmpty()
                ) {
                    // If the callback or method reference has been cleared, no answer is sent.
                    callbackRef.get()?.let { callback ->
                        methodRef.get()?.onSuccess(
                            callback,
                            mutableMapOf(
                                "accessToken" to iBusEvent.accessToken!!,
                                "openId" to iBusEvent.openId!!
                            )
                        )
                    }
                } else {
                    callbackRef.get()?.let {
                        // A failed refresh, or a missing access token or open id, ends here.
                        methodRef.get()?.onFailure(it, -9992, "failed")
                    }
                }
            }
        }
    }
}
