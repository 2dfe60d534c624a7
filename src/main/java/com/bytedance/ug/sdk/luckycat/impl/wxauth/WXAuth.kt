package com.bytedance.ug.sdk.luckycat.impl.wxauth

import android.content.Context
import android.content.Intent
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.eventbus.LuckycatEventBus
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tt.ug.luckycat.game.RefreshTokenEvent
import com.tt.ug.luckycat.game.TokenStore

/**
 * The SDK's hold on the WeChat open API: the app id and the API registered for it, the host's
 * token provider and listener, and the one pending auth request (setAuthListener then sendAuthRequest()). WeChat
 * answers the request in the host's WXEntryActivity, which hands the intent to
 * LuckyCatService.handleWXIntent and so to the API given by getWxApi().
 */
class WXAuth private constructor(private val context: Context) {

    /**
     * Listener of the auth request started by sendAuthRequest().
     */
    interface AuthListener {
        /** Auth granted: the map holds "authCode" and "authOpenId". */
        fun onAuthSuccess(resultMap: Map<String, Any>)

        /** Whether the result is still wanted; one that answers false is not told. */
        fun isActive(): Boolean

        /** Auth refused, failed or could not be sent. */
        fun onAuthFail()

        /** WeChat was opened for the user to confirm. */
        fun onOpenWx()
    }

    private var appId: String? = null
    private var wxApi: IWXAPI? = null
    private var authListener: AuthListener? = null
    private var tokenListener: ITokenListener? = null

    var tokenProvider: ITokenProvider? = null
        private set

    fun setAppId(appId: String?) {
        this.appId = appId
    }

    /**
     * The app id set last, or null.
     */
    fun getAppId(): String? = appId

    fun setDeveloperTokenProvider(provider: ITokenProvider?) {
        tokenProvider = provider
    }

    fun registerDeveloperTokenListener(listener: ITokenListener?) {
        tokenListener = listener
    }

    /**
     * The host's token listener, or null.
     */
    fun getTokenListener(): ITokenListener? = tokenListener

    /**
     * Creates the API for the app id set last and registers the app with WeChat; nothing happens
     * without an app id.
     */
    fun regToWX() {
        val id = appId
        // An empty id counts as unset; wxApi then keeps whatever it held before, which is null if
        // registration never ran.
        if (id.isNullOrEmpty()) {
            Logger.i(TAG, "regToWX: appId is empty")
            return
        }
        // The third argument asks the WeChat SDK to check the app signature.
        val api = WXAPIFactory.createWXAPI(context, id, true)
        api.registerApp(id)
        // Stored wrapped so that the host's handleIntent call also reaches onAuthResp; the bare
        // API would leave a pending auth request unanswered.
        wxApi = AuthResultApi(api)
    }

    /**
     * The registered API, or null before regToWX; its handleIntent also delivers auth results to
     * the pending auth request.
     */
    fun getWxApi(): IWXAPI? = wxApi

    /**
     * Before regToWX, an API made with no app id still answers whether WeChat is installed.
     */
    fun isWechatInstalled(): Boolean = (wxApi ?: WXAPIFactory.createWXAPI(context, null)).isWXAppInstalled

    /**
     * Same as isWechatInstalled.
     */
    fun d(): Boolean = isWechatInstalled()

    /**
     * Whether the installed WeChat supports WeChat Pay.
     */
    fun isPaySupported(): Boolean = (wxApi?.wxAppSupportAPI ?: 0) >= Build.PAY_SUPPORTED_SDK_INT

    /**
     * Sets the listener of the next auth request, replacing one still pending.
     */
    fun setAuthListener(listener: AuthListener) {
        // A replaced listener is never told anything.
        authListener = listener
    }

    /**
     * Starts the auth request: WeChat is asked for a code with scope snsapi_userinfo.
     */
    fun sendAuthRequest() {
        // Read into a local first so the field can be cleared before the listener is called.
        val listener = authListener
        val api = wxApi
        if (api == null) {
            Logger.i(TAG, "auth: WeChat API not registered")
            authListener = null
            // A listener whose isActive() is false is dropped without a word.
            listener?.takeIf { it.isActive() }?.onAuthFail()
            return
        }
        val req = SendAuth.Req().apply { scope = "snsapi_userinfo" }
        // On a sent request the listener stays pending until onAuthResp answers it.
        if (api.sendReq(req)) {
            listener?.takeIf { it.isActive() }?.onOpenWx()
        } else {
            Logger.i(TAG, "auth: sendReq failed")
            authListener = null
            listener?.takeIf { it.isActive() }?.onAuthFail()
        }
    }

    /**
     * Tokens the host obtained itself, stored as the SDK's own; null values clear theirs. A token
     * the host got from an auth request that it answered itself reaches the waiting page call or
     * withdraw as a RefreshTokenEvent.
     */
    fun transmitTokenToSDK(accessToken: String?, refreshToken: String?, openId: String?) {
        // Saved before the event goes out, so a receiver that reads TokenStore sees the new
        // tokens.
        TokenStore.getInstance(context).saveToken(accessToken, refreshToken, openId)
        LuckycatEventBus.getInstance().sendEvent(RefreshTokenEvent().apply {
            this.accessToken = accessToken
            this.openId = openId
            // A null or empty access token reports a failed refresh.
            setRefreshResult(!accessToken.isNullOrEmpty())
        })
    }

    private fun onAuthResp(resp: SendAuth.Resp) {
        // With no pending request the SDK ignores the response, and only the host's handler gets
        // it. The field is cleared before the isActive check, so each request is answered at most
        // once.
        val listener = authListener ?: return
        authListener = null
        if (!listener.isActive()) {
            return
        }
        Logger.d(TAG, "auth resp: errCode = ${resp.errCode}")
        // ERR_OK with an empty code is still a failure.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && !resp.code.isNullOrEmpty()) {
            // A missing openId is passed as "", so the map never holds null.
            listener.onAuthSuccess(mapOf("authCode" to resp.code, "authOpenId" to (resp.openId ?: "")))
        } else {
            listener.onAuthFail()
        }
    }

    /**
     * The WeChat API, with auth responses also going to the pending auth request before the
     * host's handler gets them.
     */
    private inner class AuthResultApi(private val api: IWXAPI) : IWXAPI by api {
        /**
         * A null host handler still lets auth results reach the pending request.
         */
        override fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler?): Boolean =
            api.handleIntent(intent, object : IWXAPIEventHandler {
                override fun onReq(req: BaseReq?) {
                    handler?.onReq(req)
                }

                override fun onResp(resp: BaseResp?) {
                    // Only auth responses concern the SDK; all others pass to the host alone.
                    if (resp is SendAuth.Resp) {
                        onAuthResp(resp)
                    }
                    // The host's handler gets every response, after the SDK's listener.
                    handler?.onResp(resp)
                }
            })
    }

    companion object {
        private const val TAG = "WXAuth"

        @Volatile
        private var instance: WXAuth? = null

        @JvmStatic
        fun getInstance(context: Context): WXAuth {
            return instance ?: synchronized(this) {
                // Double-checked under the lock with the volatile field. The application context
                // is kept so the singleton does not hold an activity passed first.
                instance ?: WXAuth(context.applicationContext ?: context).also { instance = it }
            }
        }
    }
}
