/*
 * Runs a cash withdrawal through either WeChat or Alipay and reports exactly one WithdrawResult
 * per call through a WithdrawCallback. goWithdraw optionally forces a login, goWithdrawAfterAgree
 * picks the channel from the task key, and the channel methods gather credentials from local
 * caches, a server, a token refresh or an app authorisation before calling WithdrawApi. Each
 * channel method keeps a local pendingCallback that every nested listener checks and clears, so
 * the first result to arrive wins and later ones are dropped. Object-level state (toastShown,
 * alipayAuthed) persists across all withdrawals for the life of the process.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Toast
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel
import com.bytedance.ug.sdk.luckycat.impl.privacy.PrivacyDialogActivity
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXTokenData
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.eventbus.IBusListener
import com.bytedance.ug.sdk.luckycat.utils.eventbus.LuckycatEvent
import com.bytedance.ug.sdk.luckycat.utils.eventbus.LuckycatEventBus
import com.tt.ug.luckycat.game.WithdrawApi.WithdrawChannel

object WithdrawManager {
    private val TAG = "WithDrawManager"

    /**
     * Set once the loading toast has been shown and never cleared in this object, so the progress
     * toast appears at most once per process, however many withdrawals follow.
     */
    private var toastShown = false
    /**
     * Becomes true in requestAlipayAuth as soon as the Alipay authentication step succeeds, even
     * if the later user-info request fails; setAlipayAuthed can also change it from outside.
     */
    private var alipayAuthed = false
    /**
     * Shown as the toast text when WeChat authorisation fails and toasts are enabled.
     */
    const val WX_AUTH_FAIL_MSG = "微信授权失败"

    @JvmStatic
    fun init() {
    }

    /**
     * Read-only view of alipayAuthed for callers; only setAlipayAuthed writes it.
     */
    val isAlipayAuthed: Boolean
        get() = alipayAuthed

    fun setAlipayAuthed(authed: Boolean) {
        alipayAuthed = authed
    }

    /**
     * Public entry to the Alipay authorisation chain; it performs no withdrawal, and the callback
     * receives the user info or null with the failing step's code.
     */
    fun startAlipayAuth(callback: ResultCallback2<AlipayUserInfo?>) {
        requestAlipayAuth(callback)
    }
    /**
     * Passed to WithdrawTracker on every report, so tracked events can be split by entry point.
     */
    enum class EnterFrom {
        RED_PACKET_AUTO,
        RED_PACKET
    }

    /**
     * All constants start at amount 0; the amount is mutable state on the shared enum constant,
     * not per result.
     */
    enum class WithdrawResult(private var amount: Int) {
        WITHDRAW_CANCEL_NOT_LOGIN(0),  // 取消登录
        WITHDRAW_WX_AUTH_DISAGREE(0),  // 不同意微信授权协议
        WITHDRAW_WX_NO_INSTALL(0),  // 未安装微信
        WITHDRAW_WX_NO_PARAMS(0),  // 微信授权获取params失败
        WITHDRAW_WX_AUTH_FAIL(0),  // 微信授权失败
        WITHDRAW_TIMEOUT(0),  // 超时
        WITHDRAW_FAIL_WX(0),  // 微信提现失败
        WITHDRAW_FAIL_ALIPAY(0),  // 支付宝提现失败
        WITHDRAW_SUCCESS_DIALOG_WX(
            0
        ),  // 微信提现成功
        WITHDRAW_SUCCESS_DIALOG_ALIPAY(
            0
        ),  // 支付宝提现成功
        ;

        /**
         * Writes the amount onto the singleton constant and returns it, so a later read of that
         * constant sees the last amount set. Example: WITHDRAW_SUCCESS_DIALOG_WX.withAmount(30)
         * makes getAmount() return 30 until another withAmount call.
         */
        fun withAmount(amount: Int): WithdrawResult {
            this.amount = amount
            return this
        }

        fun getAmount(): Int {
            return amount
        }
    }

    /**
     * Receives the final outcome of a withdrawal; the channel methods deliver at most once through
     * their pendingCallback guards.
     */
    interface WithdrawCallback {
        fun onResult(result: WithdrawResult)
    }
    /**
     * 提现框架入口
     */
    fun goWithdraw(
        context: Context,
        enterFrom: EnterFrom,
        cashAmount: Int,
        cashTaskKey: String,
        showToast: Boolean,
        urlParams: Map<String, String>,
        callback: WithdrawCallback
    ) {
        // When this setting is true, a user who is not logged in must log in first; when false,
        // login state is ignored and the withdrawal proceeds directly.
        val withdrawWithoutSignIn: Boolean = SettingsManager.isWithdrawPostLoginEnabled()
        //当前是否已经登录
        val isSignIn: Boolean = LuckyCatConfigManager.getInstance().isLoggedIn
        Logger.d(TAG,
            "goWithdraw, withdrawWithoutSignIn = " + withdrawWithoutSignIn + ", isSignIn = " + isSignIn
        )
        // Reported before the login check and channel choice, so it fires even when the login is
        // later cancelled.
        LuckyCatConfigManager.getInstance().reportSecEvent("start_withdraw")
        WithdrawTracker.reportWxTryStart(enterFrom)
        // All three branches end in goWithdrawAfterAgree with the same arguments; only the
        // not-logged-in branch can stop early. showToast is passed on as showProgress.
        if (withdrawWithoutSignIn) {
            if (!isSignIn) {  // 如果没有登录
                Logger.d(TAG, "not sign in, sign in first.")
                //走登录流程
                LuckyCatConfigManager.getInstance()
                    .login(context, "", "", object : ILoginCallback {
                        override fun loginSuccess() {
                            Logger.d(TAG, "login success")
                            goWithdrawAfterAgree(context,
                                enterFrom,
                                cashAmount,
                                cashTaskKey,
                                showToast,
                                urlParams,
                                callback
                            )
                        }

                        // errCode and errMsg are ignored; any login failure maps to
                        // WITHDRAW_CANCEL_NOT_LOGIN.
                        override fun loginFailed(errCode: Int, errMsg: String?) {
                            Logger.d(TAG, "login fail")
                            callback.onResult(WithdrawResult.WITHDRAW_CANCEL_NOT_LOGIN)
                        }
                    })
            } else { //之前已经登录
                Logger.d(TAG, "had been signed in, withdraw.")
                goWithdrawAfterAgree(context,
                    enterFrom,
                    cashAmount,
                    cashTaskKey,
                    showToast,
                    urlParams,
                    callback
                )
            }
        } else { // 无需检查登录状态，直接提现
            Logger.d(TAG, "unnecessary to check signing in status. just withdraw.")
            goWithdrawAfterAgree(context,
                enterFrom,
                cashAmount,
                cashTaskKey,
                showToast,
                urlParams,
                callback
            )
        }
    }

    /**
     * 分为2种流程，微信提现 和 支付宝提现
     */
    fun goWithdrawAfterAgree(
        context: Context,
        enterFrom: EnterFrom,
        cashAmount: Int,
        cashTaskKey: String,
        showProgress: Boolean,
        urlParams: Map<String, String>,
        callback: WithdrawCallback
    ) {
        Logger.d(TAG, "goWithDrawAfterAgree")
        // Only a key parsed as ALIPAY takes the Alipay route; every other result, including
        // unknown ones, falls through to WeChat. The Alipay route does not use showProgress.
        if (RedUtils.parseWithdrawType(cashTaskKey) == WithdrawChannel.ALIPAY) { //支付宝提现的流程
            Logger.d(TAG,
                "cashAmount = " + cashAmount + ", cashTaskKey = " + cashTaskKey + ", goto alipay"
            )
            goWithdrawByAlipay(
                context, enterFrom, cashAmount, cashTaskKey, urlParams, callback
            )
        } else { //微信提现的流程，先弹隐私协议
            Logger.d(TAG,
                "cashAmount = " + cashAmount + "， cashTaskKey = " + cashTaskKey + ", goto wechat pay"
            )
            // The privacy dialog guards only the WeChat route; withdrawal starts only from
            // onAgree, and a disagreement ends the flow without touching WeChat.
            PrivacyHelper.showPrivacyDialog(context, object : PrivacyDialogActivity.PrivacyCallback {
                override fun onAgree() {
                    Logger.d(TAG, "agree")
                    goWithdrawByWechat(
                        context,
                        enterFrom,
                        cashAmount,
                        cashTaskKey,
                        showProgress,
                        urlParams,
                        callback
                    )
                }

                override fun onDisagree() {
                    Logger.d(TAG, "disagree")
                    callback.onResult(WithdrawResult.WITHDRAW_WX_AUTH_DISAGREE)
                }
            })
        }
    }

    /**
     * 微信授权拿到token之后，走微信提现接口
     */
    fun goWithdrawByWechat(
        context: Context,
        enterFrom: EnterFrom,
        cashAmount: Int,
        cashTaskKey: String,
        showProgress: Boolean,
        urlParams: Map<String, String>,
        callback: WithdrawCallback,
        enableToast: Boolean = true
    ) {
        Logger.d(TAG, "goWithdrawByWechat")
            // Local holder shared by every listener below; each success or failure path delivers
            // through it and then sets it to null, so a second answer from another route finds
            // null and does nothing.
            var pendingCallback: WithdrawCallback? = callback
            // Authorisation state for the timeout watch: -1 means no answer yet, 0 means a token
            // arrived, 1 means authorisation failed.
            var waitResult = -1
            WithdrawTracker.reportWxStart(enterFrom)

            // One listener serves every route that reaches WithdrawApi (cached token, refresh,
            // WeChat authorisation, token event), so success and failure map to results the same
            // way whatever the token source.
            val withdrawListener: WithdrawApi.WithdrawCallback = object : WithdrawApi.WithdrawCallback {
                override fun onSuccess(recordId: String) {

                    Logger.d(TAG, "goWithdrawByWechat withdrawCallback onSuccess")
                    WithdrawTracker.reportWxResult(enterFrom, 0)
                    if (null != pendingCallback) {
                        // The success result carries cashAmount through withAmount; failures carry
                        // no amount.
                        pendingCallback!!.onResult(WithdrawResult.WITHDRAW_SUCCESS_DIALOG_WX.withAmount(cashAmount))
                        pendingCallback = null
                    }
                }

                override fun onFailure(code: Int, errMsg: String) {
                    Logger.d(TAG, "goWithdrawByWechat withdrawCallback onFail " + code + ", " + errMsg)
                    WithdrawTracker.reportWxResult(enterFrom, code)
                    // enableToast defaults to true, and goWithdrawAfterAgree never overrides it,
                    // so server failures are toasted with the server's message unless a direct
                    // caller passes false.
                    if (enableToast) {
                        Toast.makeText(LuckyCatConfigManager.getInstance().context, errMsg, Toast.LENGTH_SHORT).show()
                    }
                    if (null != pendingCallback) {
                        pendingCallback!!.onResult(WithdrawResult.WITHDRAW_FAIL_WX)
                        pendingCallback = null
                    }
                }
            }

            // Used directly by the refresh-token route and, through a delegating wrapper, by the
            // WeChat authorisation route; onOpenWx is only called by whoever opens WeChat.
            val wxCallback: WxTokenHelper.TokenCallback = object : WxTokenHelper.TokenCallback {
                override fun onSuccess(data: WXTokenData) {
                    Logger.d(TAG, "goWithdrawByWechat wxCallback onSuccess $data")
                    // Set before the pendingCallback check so the timeout runnable sees that an
                    // answer arrived even when the result was already delivered.
                    waitResult = 0
                    // A token that arrives after a result was delivered (for example after
                    // WITHDRAW_TIMEOUT) starts no withdrawal.
                    if (pendingCallback == null) {
                        return
                    }
                    WithdrawTracker.reportWxAuthResult(enterFrom, true, "auth_success")
                    WithdrawApi.withdrawByWeixin(
                        cashAmount,
                        cashTaskKey,
                        data.openId,
                        data.accessToken,
                        urlParams,
                        withdrawListener
                    )
                }

                override fun onFailure(code: Int, msg: String) {
                    Logger.d(TAG, "goWithdrawByWechat wxCallback onFailure $code $msg")
                    // Set before the null check for the same reason as on success: the timeout
                    // runnable must not fire once any answer exists.
                    waitResult = 1
                    if (pendingCallback == null) {
                        return
                    }
                    WithdrawTracker.reportWxAuthResult(enterFrom, false, "auth_fail")
                    if (enableToast) {
                        Toast.makeText(LuckyCatConfigManager.getInstance().context, WX_AUTH_FAIL_MSG,
                            Toast.LENGTH_SHORT).show()
                    }
                    pendingCallback!!.onResult(WithdrawResult.WITHDRAW_WX_AUTH_FAIL)
                    pendingCallback = null
                }

                // Arms a one-shot watch for the user's return; if no authorisation answer exists
                // then, a 3000 ms timer ends the flow with WITHDRAW_TIMEOUT.
                override fun onOpenWx() { //回到当前页面时检查是否已有授权结果
                    var application: Application? = null
                    // If the application context is not an Application, no lifecycle callback can
                    // be registered, and no timeout is ever scheduled.
                    if (context.applicationContext is Application) {
                        application = context.applicationContext as Application
                    }
                    if (application == null) {
                        return
                    }
                    application.registerActivityLifecycleCallbacks(object :
                        Application.ActivityLifecycleCallbacks {
                        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                        override fun onActivityStarted(activity: Activity) {}
                        override fun onActivityResumed(activity: Activity) {
                            // Matches only when context is the very Activity instance that
                            // resumes; with any other context the timeout is never scheduled.
                            if (activity == context) {
                                if (null != pendingCallback) {
                                    Logger.d(TAG, "current activity resumed")
                                    // Example: the user returns at t=0 with waitResult still -1,
                                    // so a runnable is posted for t=3000 ms. If a token arrives at
                                    // t=1500, waitResult is 0 and the runnable does nothing; if
                                    // nothing arrives, it reports timeout and delivers
                                    // WITHDRAW_TIMEOUT.
                                    if (waitResult == -1) { //3秒钟之内仍没有授权结果，则回调 WITHDRAW_TIMEOUT.
                                        Logger.d(TAG, "current activity resumed, but no auth result")
                                        val handler = Handler(Looper.getMainLooper())
                                        handler.postDelayed(object : Runnable {
                                            override fun run() {
                                                if (waitResult == -1 && null != pendingCallback) {
                                                    Logger.d(TAG, "still no auth result after 3 secs")
                                                    WithdrawTracker.reportWxAuthResult(enterFrom, false, "timeout")
                                                    pendingCallback!!.onResult(WithdrawResult.WITHDRAW_TIMEOUT)
                                                    pendingCallback = null
                                                }
                                            }
                                        }, 3000)
                                    }
                                }
                            }
                            // Runs on the first resume of any activity, matching or not, so the
                            // watch is one-shot; if a different activity resumes first, it is
                            // removed without scheduling a timeout.
                            var application: Application? = null
                            if (context.applicationContext is Application) {
                                application = context.applicationContext as Application
                            }
                            application?.unregisterActivityLifecycleCallbacks(
                                this
                            )
                        }

                        override fun onActivityPaused(activity: Activity) {}
                        override fun onActivityStopped(activity: Activity) {}
                        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                        override fun onActivityDestroyed(activity: Activity) {}
                    })
                }
            }
            //判断是否安装了微信
            if (!WXAuth.getInstance(context).d()) { // 如果微信没有安装
                // When d() returns false the flow ends with WITHDRAW_WX_NO_INSTALL and no
                // authorisation result is tracked.
                Logger.d(TAG, "goWithdrawByWechat WITHDRAW_WX_NO_INSTALL")
                if (null != pendingCallback) {
                    pendingCallback!!.onResult(WithdrawResult.WITHDRAW_WX_NO_INSTALL)
                    pendingCallback = null
                }
            } else if (TokenStore.getInstance(context).accessToken != null && WxTokenHelper.isTokenValid()) { //微信已经安装，并且已经在缓存中有可用的access_token
                // A cached access token that is non-null and judged valid by WxTokenHelper skips
                // WeChat entirely and goes straight to the withdraw request.
                Logger.d(TAG, "goWithdrawByWechat access_token有效")
                WithdrawTracker.reportWxAuthResult(enterFrom, true, "access_token_valid")
                val openId = TokenStore.getInstance(context).openId ?: ""
                val token = TokenStore.getInstance(context).accessToken ?: ""
                WithdrawApi.withdrawByWeixin(
                    cashAmount, cashTaskKey, openId, token, urlParams, withdrawListener
                )
            } else { //微信已经安装，但是没有可用的access_token
                // Refreshing needs both a non-empty appId and a non-empty cached refresh token;
                // its outcome comes back through wxCallback, so a failed refresh ends in
                // WITHDRAW_WX_AUTH_FAIL.
                if (!WXAuth.getInstance(context).getAppId().isNullOrEmpty()
                    && !TokenStore.getInstance(context).refreshToken.isNullOrEmpty()
                ) { //用refresh_token刷新access_token
                    Logger.d(TAG, "goWithdrawByWechat refresh_token刷新access_token")
                    val refreshToken = TokenStore.getInstance(context).refreshToken ?: ""
                    WxTokenHelper.refreshTokenWithParams(
                        refreshToken, urlParams, wxCallback
                    )
                } else { //没有refresh_token
                    if (!WXAuth.getInstance(context).getAppId().isNullOrEmpty()
                    ) { //走微信授权流程重新获取access_token
                        // Full authorisation is the fallback when no usable cached or refreshable
                        // token exists, but it still needs an appId.
                        Logger.d(
                            TAG,
                            "goWithdrawByWechat 微信授权获取access_token appId = " + WXAuth.getInstance(context).getAppId()
                        )
                        // showProgress comes from goWithdraw's showToast; because toastShown is
                        // never reset, only the first withdrawal that reaches this point shows the
                        // spinner.
                        if (showProgress && !toastShown) {
                            //弹出loading提示
                            toastShown = true
                            val progressToast = Toast(context)
                            progressToast.setGravity(Gravity.CENTER, 0, 0) //显示x轴居中，y轴居中
                            progressToast.view = LayoutInflater.from(context)
                                .inflate(R.layout.luckycat_indeterminate_progress_toast, null)
                            // 0 equals Toast.LENGTH_SHORT, so the spinner shows only briefly and
                            // is not tied to the request's progress.
                            progressToast.duration = 0
                            progressToast.show()
                        }

                        // Second route for the token: a RefreshTokenEvent on the event bus.
                        // Whichever of this listener and the authorize callback removes the
                        // listener first handles the answer.
                        val tokenListener = object : IBusListener {
                            override fun onBusEvent(event: LuckycatEvent?) {
                                Logger.d(
                                    TAG, "received event className :" + event?.javaClass?.name)
                                if (event is RefreshTokenEvent) {
                                    Logger.d(TAG, "received refreshToken event. $event")
                                    // Removing itself before handling means later events are
                                    // ignored and the authorize wrapper's removeListener no longer
                                    // succeeds, so WeChat's own answer is dropped.
                                    LuckycatEventBus.getInstance().removeListener(this)
                                    Toast.makeText(
                                        context,
                                        "received event : isRefreshSuccess = " + event.isRefreshSuccess, Toast.LENGTH_SHORT
                                    )
                                        .show()

                                    // Success needs the refresh flag plus a non-empty access token
                                    // and openId; any one missing counts as authorisation failure.
                                    val success: Boolean = event.isRefreshSuccess
                                            && !event.accessToken.isNullOrEmpty()
                                            && !event.openId.isNullOrEmpty()
                                    if (success) { //授权成功
                                        waitResult = 0
                                        //拿着授权的token调用提现接口
                                        Logger.d(
                                            TAG, "redPacket wx success, from user token."
                                        )
                                        WithdrawApi.withdrawByWeixin(
                                            cashAmount,
                                            cashTaskKey,
                                            event.openId,
                                            event.accessToken,
                                            urlParams,
                                            withdrawListener
                                        )
                                    } else { //授权失败
                                        Logger.d(TAG, "redPacket wx failed")
                                        waitResult = 1
                                        // Safe call, because an earlier result may already have
                                        // cleared the callback; unlike wxCallback.onFailure, this
                                        // path tracks nothing and shows no failure toast.
                                        pendingCallback?.onResult(WithdrawResult.WITHDRAW_WX_AUTH_FAIL)
                                        pendingCallback = null
                                    }
                                }
                            }
                        }
                        // Registered before authorize starts, so an event posted during
                        // authorisation cannot be missed, and the wrapper's removeListener check
                        // has a listener to find.
                        LuckycatEventBus.getInstance().addListener(tokenListener)
                        // WeChat's answer ends the withdraw only while the listener still waits, and takes
                        // it away: one route per authorisation, and a token handed over later pays nothing.
                        WxTokenHelper.authorize(object : WxTokenHelper.TokenCallback by wxCallback {
                            // Only onSuccess and onFailure are wrapped; onOpenWx is delegated to
                            // wxCallback unchanged through the by clause, so the timeout watch
                            // still runs on this route.
                            override fun onSuccess(data: WXTokenData) {
                                if (LuckycatEventBus.getInstance().removeListener(tokenListener)) wxCallback.onSuccess(data)
                            }

                            override fun onFailure(code: Int, msg: String) {
                                if (LuckycatEventBus.getInstance().removeListener(tokenListener)) wxCallback.onFailure(code, msg)
                            }
                        }) //拉微信进行授权
                    } else { //微信授权的appId为空，直接返回失败
                        // With no appId, none of the token routes can run, so the flow ends with
                        // WITHDRAW_WX_NO_PARAMS.
                        Logger.d(TAG, "goWithdrawByWechat no_params")
                        if (null != pendingCallback) {
                            pendingCallback!!.onResult(WithdrawResult.WITHDRAW_WX_NO_PARAMS)
                            pendingCallback = null
                        }
                        WithdrawTracker.reportWxAuthResult(enterFrom, false, "no_params")
                    }
                }
            }
    }

    /**
     * 打开sdk的提现页面
     *
     * @param context
     */
    @JvmStatic
    fun openWithdrawPage(context: Context) {
        // Opens the page through the SDK's schema handler with the title bar and status bar hidden
        // and without encoding; the page type value selects which page is built.
        LuckyCatSdk.getInstance().openSchema(context, SchemaModel.Builder()
            .setPageType(9) // 指定实例化哪个类
            .setHideBar(true) // 隐藏通栏
            .setHideStatusBar(true) // 隐藏状态栏
            .setNeedEncode(false)
            .build()
        )
    }

    /**
     * 支付宝提现流程：
     * 缓存中有支付宝授权信息时，直接调用支付宝提现接口
     * 否则先从服务器获取授权信息，获取失败再拉起支付宝授权
     */
    @JvmStatic
    fun goWithdrawByAlipay(
        context: Context,
        enterFrom: EnterFrom,
        cashAmount: Int,
        cashTaskKey: String,
        urlParams: Map<String, String>,
        callback: WithdrawCallback
    ) {
        Logger.d(TAG, "goWithdrawByAlipay")
        // Guards only results from withdrawListener; the install check, SDK check and
        // startAlipayAuth failure paths call callback directly, which is safe because each of them
        // ends the flow.
        var pendingCallback: WithdrawCallback? = callback
        val withdrawListener: WithdrawApi.WithdrawCallback = object : WithdrawApi.WithdrawCallback {
            override fun onSuccess(recordId: String) {

                Logger.d(TAG, "goWithdrawByAlipay withdrawCallback onSuccess")
                // Alipay outcomes go through the same tracker calls as WeChat: 0 on success, the
                // server code on failure.
                WithdrawTracker.reportWxResult(enterFrom, 0)
                if (null != pendingCallback) {
                    pendingCallback!!.onResult(WithdrawResult.WITHDRAW_SUCCESS_DIALOG_ALIPAY.withAmount(cashAmount))
                    pendingCallback = null
                }
            }

            override fun onFailure(code: Int, errMsg: String) {
                Logger.d(TAG, "goWithdrawByAlipay withdrawCallback onFail " + code + ", " + errMsg)
                WithdrawTracker.reportWxResult(enterFrom, code)
                if (null != pendingCallback) {
                    pendingCallback!!.onResult(WithdrawResult.WITHDRAW_FAIL_ALIPAY)
                    pendingCallback = null
                }
            }
        }
        //先判断缓存中是否有支付宝的授权信息，没有要走授权流程
        val store = AlipayInfoStore.getInstance(context)
        //格式应该是[userId, nickName, mobile]
        val userInfo: Array<String?>? = store.getAlipayInfo()
        // The cache counts as usable only if it has exactly three entries and a non-empty first
        // one (the userId); nickName and mobile are only logged and are not sent with the
        // withdrawal.
        if (null != userInfo && userInfo.size == 3 &&
            !userInfo[0].isNullOrEmpty()
        ) { // 不走支付宝授权流程，直接走提现流程
            //拿到userId + 提现金额，走提现逻辑
            val userId: String = userInfo[0]!!
            val nickName: String? = userInfo[1]
            val mobile: String? = userInfo[2]
            Logger.d(TAG,
                "goWithdrawByAlipay: getAuthInfo,  userId = " + userId + ", nickName = " + nickName + "， mobile = " + mobile
            )
            WithdrawApi.withdrawByAlipay(cashAmount, cashTaskKey, userId, urlParams, withdrawListener)
        } else { //走支付宝授权流程

            //1、首先判断是否安装了支付宝，如果没有支付宝，直接回调支付宝提现失败
            if (!AlipayAuth.isAlipayInstalled(context)) {
                // Each pre-check failure ends with WITHDRAW_FAIL_ALIPAY and no server or app call.
                Logger.d(TAG, "goWithdrawByAlipay: alipay not installed.")
                callback.onResult(WithdrawResult.WITHDRAW_FAIL_ALIPAY)
            } else if (!AlipayAuthHelper.isAlipaySdkAvailable()) { //2、安装了支付宝APP，但是没有找到支付宝的api接口
                Logger.d(TAG, "goWithdrawByAlipay: alipay api not exist.")
                callback.onResult(WithdrawResult.WITHDRAW_FAIL_ALIPAY)
            } else { //已经安装了支付宝，请求服务器获取支付宝认证授权信息
                //3、从服务器获取支付宝认证信息，拿支付宝userId以及过期时间
                AlipayAuthHelper.requestServerAuthInfo(object :
                    ResultCallback2<AlipayUserInfo?> {
                    // Server info is cached before the withdrawal so the next call can use the
                    // fast path at the top of this method.
                    override fun onResult(result: AlipayUserInfo?, code: Int, msg: String?) {
                        // Code 0 is taken to mean the result is non-null; result!! throws if the
                        // server reports success without data.
                        if (code == 0) { //服务器返回了支付宝授权信息，缓存到本地，然后进行提现
                            result!! //非null检测
                            //存储支付宝信息到缓存
                            store.saveInfo(
                                result.userId,
                                result.nickName,
                                result.accountIdMask,
                                result.expireDate
                            )
                            Logger.d(TAG,
                                "goWithdrawByAlipay: query auth info from server: userId = " + result.userId
                                    .toString() + ", nickName = " + result.nickName + "， mobile = " + result.accountIdMask
                                    .toString() + ",  timestamp = " + result.expireDate + ""
                            )
                            //调用提现逻辑
                            WithdrawApi.withdrawByAlipay(
                                cashAmount,
                                cashTaskKey,
                                result.userId,
                                urlParams,
                                withdrawListener
                            )
                        } else { //服务器没有可用的授权信息，拉起支付宝授权，在授权回调中执行提现流程
                            Logger.d(
                                TAG,
                                "goWithdrawByAlipay: query auth info from server failed, request alipay auth. "
                            )
                            // Falls back to app authorisation only after the server has no usable
                            // info; requestAlipayAuth writes the cache itself, so this path does
                            // not call saveInfo.
                            startAlipayAuth(object : ResultCallback2<AlipayUserInfo?> {
                                override fun onResult(result: AlipayUserInfo?, code: Int, msg: String?) {
                                    // Needs both a non-null result and code 0; any other
                                    // combination becomes WITHDRAW_FAIL_ALIPAY.
                                    if (result != null && code == 0) {
                                        //获取到支付宝的授权相关信息，进行提现
                                        WithdrawApi.withdrawByAlipay(
                                            cashAmount,
                                            cashTaskKey,
                                            result.userId,
                                            urlParams,
                                            withdrawListener
                                        )
                                        Logger.d(TAG, "goWithdrawByAlipay: requestAlipayAuth success, withdraw by alipay")
                                    } else {
                                        //拉取支付宝授权的时候，出现问题，回调支付宝提现失败
                                        callback.onResult(WithdrawResult.WITHDRAW_FAIL_ALIPAY)
                                        Logger.d(
                                            TAG,
                                            "goWithdrawByAlipay: requestAlipayAuth failed, callback invoked."
                                        )
                                    }
                                }
                            })
                        }
                    }
                })
            }
        }
    }

    /**
     * 拉取支付宝授权，不包括提现逻辑，是独立的逻辑
     *
     * @param callback 支付宝授权结果回调，其中包括支付宝信息
     */
    @JvmStatic
    private fun requestAlipayAuth(callback: ResultCallback2<AlipayUserInfo?>) {
        //1、请求服务器获取授权请求信息
        AlipayAuthHelper.requestSign(object : ResultCallback2<String?> {
            // Step one of three: the server's signed value is needed by AlipayAuth.authenticate;
            // any non-zero code stops the chain at this step.
            override fun onResult(value: String?, errCode: Int, errMsg: String?) {
                Logger.d(
                    TAG,
                    "WithdrawManager:request alipay auth, request sign, value = " + value + ", errCode = " + errCode + ", errMsg =" + errMsg
                )
                // Each non-zero branch hands the step's own errCode and errMsg to the caller with
                // a null result, so the caller can tell which step failed.
                when (errCode) {
                    0 -> {
                        //2、发起支付宝授权
                        AlipayAuth.authenticate(value, object : ResultCallback2<AlipayAuthBean?> {
                            override fun onResult(value: AlipayAuthBean?, errCode: Int, errMsg: String?) {
                                Logger.d(
                                    TAG,
                                    "WithdrawManager:requestAlipayAuth, errCode = " + errCode + ", errMsg = " + errMsg
                                )
                                when (errCode) {
                                    0 -> {
                                        // Marked as authed as soon as authentication succeeds,
                                        // before user info is fetched, so isAlipayAuthed can be
                                        // true while the caller receives a failure.
                                        setAlipayAuthed(true)
                                        Logger.d(
                                            TAG,
                                            "WithdrawManager: alipay authSuccess, AlipayAuthBean = " + value
                                        )
                                        //3、获取用户信息，外部可以处理自己的回调逻辑
                                        value!!
                                        // Step three turns the authentication bean into user info;
                                        // value!! throws if authentication reports code 0 without
                                        // a bean.
                                        AlipayAuthHelper.requestUserInfo(
                                            value,
                                            object : ResultCallback2<AlipayUserInfo?> {
                                                override fun onResult(result: AlipayUserInfo?, code: Int, msg: String?) {
                                                    when (code) {
                                                        0 -> {
                                                            // The caller is notified before the cache is
                                                            // written, so a withdrawal it starts here runs while
                                                            // AlipayInfoStore still lacks this user's info.
                                                            callback.onResult(result, code, msg)
                                                            //缓存支付宝授权信息
                                                            val store: AlipayInfoStore = AlipayInfoStore.getInstance(
                                                                LuckyCatConfigManager.getInstance().context
                                                            )
                                                            // Non-null is assumed for code 0; it is checked only
                                                            // after the callback, so a null result throws after
                                                            // the caller already received it.
                                                            result!! //非null检测
                                                            store.saveInfo(
                                                                result.userId,
                                                                result.nickName,
                                                                result.accountIdMask,
                                                                result.expireDate
                                                            )

                                                            Logger.d(
                                                                TAG,
                                                                "WithdrawManager: requestUserInfo success, userId = " + result.userId
                                                            )
                                                        }
                                                        else -> {
                                                            // Passes the user-info step's own code and message
                                                            // through with a null result; nothing is cached.
                                                            callback.onResult(null, code, msg)
                                                            Logger.d(
                                                                TAG,
                                                                "WithdrawManager: requestUserInfo failed."
                                                            )
                                                        }
                                                    }
                                                }
                                            })
                                    }
                                    else -> {
                                        // Authentication failure passes its errCode and errMsg
                                        // through, and alipayAuthed is left unchanged.
                                        callback.onResult(null, errCode, errMsg)
                                        Logger.d(
                                            TAG,
                                            "WithdrawManager: alipay auth failed, errCode = " + errCode + ", errMsg = " + errMsg
                                        )
                                    }
                                }
                            }
                        })
                    }
                    else -> {
                        // A failed sign request ends the chain before the Alipay app is involved.
                        callback.onResult(null, errCode, errMsg)
                        Logger.d(
                            TAG,
                            "WithdrawManager: requestSign failed, errCode = " + errCode + ", errMsg = " + errMsg
                        )
                    }
                }
            }
        })
    }
}
