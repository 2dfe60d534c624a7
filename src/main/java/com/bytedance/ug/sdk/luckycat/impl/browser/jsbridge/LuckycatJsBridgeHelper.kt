/*
 * Connects a WebView to the JS bridge and keeps the page informed of its visibility.
 * onWebViewCreated collects the bridge method classes and event names, puts the view listener and
 * this helper into a context provider factory, and hands all of it to JsBridgeManager.bindWebView.
 * onResume and onPause flip mPageActive and emit visible or invisible events, each under a V1 and
 * a V2 name, through sendPageVisibilityEvent. A login callback left in the two public pending
 * fields is settled on the next onResume, with success if the user is now logged in and a cancel
 * failure otherwise. onPause sends nothing unless onResume has run since the last pause.
 */
package com.bytedance.ug.sdk.luckycat.impl.browser.jsbridge

import android.content.Context
import android.support.annotation.Keep
import android.webkit.WebView

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.sdk.bytebridge.web.conduct.JsBridge
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.tt.ug.luckycat.game.JsBridgeManager
import com.tt.ug.luckycat.game.ApplyPermissionMethod
import com.tt.ug.luckycat.game.AuthAlipayMethod
import com.tt.ug.luckycat.game.AuthWxMethod
import com.tt.ug.luckycat.game.AwardToastMethod
import com.tt.ug.luckycat.game.PublishEventMethod
import com.tt.ug.luckycat.game.CanIUseMethod
import com.tt.ug.luckycat.game.AlipayAuthMethod
import com.tt.ug.luckycat.game.CheckPermissionMethod
import com.tt.ug.luckycat.game.CheckShortcutSupportMethod
import com.tt.ug.luckycat.game.WechatPaySupportMethod
import com.tt.ug.luckycat.game.CreatePageShortcutMethod
import com.tt.ug.luckycat.game.LuckyCatNotifyCpmMethod
import com.tt.ug.luckycat.game.GetUserInfoMethod
import com.tt.ug.luckycat.game.GetNetworkStatusMethod
import com.tt.ug.luckycat.game.GetClipboardMethod
import com.tt.ug.luckycat.game.GetLocationMethod
import com.tt.ug.luckycat.game.AppInfoMethod
import com.tt.ug.luckycat.game.LuckyCatOpenAppMethod
import com.tt.ug.luckycat.game.LuckyCatOpenSchemaMethod
import com.tt.ug.luckycat.game.AuthWechatPayMethod
import com.tt.ug.luckycat.game.GotoAlipayDownloadPageMethod
import com.tt.ug.luckycat.game.LuckycatGetDebugInfosMethod
import com.tt.ug.luckycat.game.LuckycatIsLoginMethod
import com.tt.ug.luckycat.game.LuckycatIsStepCountSupportMethod
import com.tt.ug.luckycat.game.LoadRewardVideoAdMethod
import com.tt.ug.luckycat.game.SendSdkDebugInfoMethod
import com.tt.ug.luckycat.game.LoginMethod
import com.tt.ug.luckycat.game.NativeViewMethod
import com.tt.ug.luckycat.game.LuckycatCloseMethod
import com.tt.ug.luckycat.game.BuyMethod
import com.tt.ug.luckycat.game.LuckyCatRequestNetworkMethod
import com.tt.ug.luckycat.game.LuckycatCommonCallMethod
import com.tt.ug.luckycat.game.ShowPopUpMethod
import com.tt.ug.luckycat.game.ToastMethod
import com.tt.ug.luckycat.game.StartQrScanMethod
import com.tt.ug.luckycat.game.ShowDialogMethod
import com.tt.ug.luckycat.game.LuckyCatPreloadAdMethod
import com.tt.ug.luckycat.game.PrivacyPolicyCheckMethod
import com.tt.ug.luckycat.game.RegisterStepListenerMethod
import com.tt.ug.luckycat.game.ReloadMethod
import com.tt.ug.luckycat.game.SecReportMethod
import com.tt.ug.luckycat.game.ShowIconToastMethod
import com.tt.ug.luckycat.game.ShowLoadingMethod
import com.tt.ug.luckycat.game.LuckycatShowRedPacketMethod
import com.tt.ug.luckycat.game.LuckycatShowRewardVideoAdMethod
import com.tt.ug.luckycat.game.LuckycatShowScreenAdMethod
import com.tt.ug.luckycat.game.SignInMethod
import com.tt.ug.luckycat.game.LuckycatStartGyroscopeMethod
import com.tt.ug.luckycat.game.LuckycatStopGyroscopeMethod
import com.tt.ug.luckycat.game.LuckycatToastMethod
import com.tt.ug.luckycat.game.PedometerInitMethod
import com.tt.ug.luckycat.game.CalendarEventMethod
import com.tt.ug.luckycat.game.ZlinkMethod
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.LuckycatHideLoadingMethod
import com.tt.ug.luckycat.game.LuckycatVibrateMethod
import com.tt.ug.luckycat.game.LuckycatWebPageReadyMethod
import com.tt.ug.luckycat.game.OpenPageMethod
import com.tt.ug.luckycat.game.OpenThirdPageMethod
import com.tt.ug.luckycat.game.OpenTreasureBoxMethod

import org.json.JSONException
import org.json.JSONObject

import unnamed.LuckycatActivateMethod
import unnamed.AppCommonParamsMethod
import unnamed.CheckAppsInfoMethod
import unnamed.AppsInstalledMethod
import unnamed.CustomTaskRewardMethod
import unnamed.DirectShareMethod
import unnamed.GetStatusBarHeightMethod
import unnamed.HideViewMethod
import unnamed.SendLogV3Method
import unnamed.SetStatusBarMethod

/**
 * Holds a context, the WebView and a view listener for its whole life; the secondary constructor
 * also supplies a factory that onWebViewCreated reuses.
 */
@Keep
class LuckycatJsBridgeHelper(val context: Context, val webview: WebView, val viewListener: IViewListener) {
    /**
     * Set only by the secondary constructor; when null, each onWebViewCreated call builds a fresh
     * factory that is never stored here.
     */
    private var xFactory: XContextProviderFactory? = null
    /**
     * Starts false, so an onPause before any onResume sends no event.
     */
    private var mPageActive = false

    /**
     * Nothing in this class sets this or mPendingLoginBridgeContext; checkPendingLogin reads both
     * and clears both on every onResume.
     */
    var mPendingLoginMethod: XCoreBridgeMethod? = null
    /**
     * Both this callback and mPendingLoginMethod must be non-null for checkPendingLogin to answer;
     * if either is null, the request is dropped without a reply.
     */
    var mPendingLoginBridgeContext: XBridgeMethod.Callback? = null

    /**
     * The factory passed here replaces the default one built in onWebViewCreated, so anything
     * already registered in it is bound to the WebView as well.
     */
    constructor(context: Context, webview: WebView, viewListener: IViewListener, xFactory: XContextProviderFactory) : this(context, webview, viewListener) {
        this.xFactory = xFactory
    }

    /**
     * Builds the method and event sets on each call and binds them again, so calling this twice
     * binds the same WebView twice.
     */
    fun onWebViewCreated() {
        // Because this is a HashSet, a class added twice, such as LuckycatIsLoginMethod or
        // SendLogV3Method, is kept only once; add order does not matter.
        val jsMethodSet = HashSet<Class<out XBridgeMethod>>()

        jsMethodSet.apply {
            add(LuckycatCloseMethod::class.java)
            add(GetUserInfoMethod::class.java)
            add(LuckycatActivateMethod::class.java)
            add(AppCommonParamsMethod::class.java)
            add(CheckAppsInfoMethod::class.java)
            add(AppsInstalledMethod::class.java)
            add(CustomTaskRewardMethod::class.java)
            add(DirectShareMethod::class.java)
            add(GetStatusBarHeightMethod::class.java)
            add(LuckyCatOpenSchemaMethod::class.java)
            add(HideViewMethod::class.java)
            add(LoginMethod::class.java)
            add(LuckycatIsLoginMethod::class.java)
            add(LoadRewardVideoAdMethod::class.java)
            add(ToastMethod::class.java)
            add(StartQrScanMethod::class.java)
            add(LuckycatIsLoginMethod::class.java)
            add(ApplyPermissionMethod::class.java)
            add(CheckPermissionMethod::class.java)
            add(PublishEventMethod::class.java)
            add(ShowDialogMethod::class.java)
            add(SignInMethod::class.java)
            add(SendLogV3Method::class.java)
            add(SetStatusBarMethod::class.java)
            add(LuckycatIsStepCountSupportMethod::class.java)
            add(RegisterStepListenerMethod::class.java)
            add(PedometerInitMethod::class.java)
            add(AwardToastMethod::class.java)
            add(LuckycatToastMethod::class.java)
            add(AuthAlipayMethod::class.java)
            add(AuthWxMethod::class.java)
            add(LuckycatShowRewardVideoAdMethod::class.java)
            add(LoadRewardVideoAdMethod::class.java)
            add(BuyMethod::class.java)
            add(ShowIconToastMethod::class.java)
            add(NativeViewMethod::class.java)
            add(CheckAppsInfoMethod::class.java)
            add(WechatPaySupportMethod::class.java)
            add(AuthWechatPayMethod::class.java)
            add(CheckShortcutSupportMethod::class.java)
            add(GetNetworkStatusMethod::class.java)
            add(CalendarEventMethod::class.java)
            add(LuckycatShowScreenAdMethod::class.java)
            add(LuckycatShowRedPacketMethod::class.java)
            add(ReloadMethod::class.java)
            add(LuckycatGetDebugInfosMethod::class.java)
            add(PrivacyPolicyCheckMethod::class.java)
            add(SecReportMethod::class.java)
            add(LuckyCatPreloadAdMethod::class.java)
            add(CanIUseMethod::class.java)
            add(AppInfoMethod::class.java)
            add(SendLogV3Method::class.java)
            add(LuckycatStartGyroscopeMethod::class.java)
            add(LuckycatStopGyroscopeMethod::class.java)
            add(GetLocationMethod::class.java)
            add(SendSdkDebugInfoMethod::class.java)
            add(LuckycatShowRewardVideoAdMethod::class.java)
            add(ShowPopUpMethod::class.java)
            add(ShowLoadingMethod::class.java)
            add(GetClipboardMethod::class.java)
            add(ZlinkMethod::class.java)

            add(AlipayAuthMethod::class.java)
            add(GotoAlipayDownloadPageMethod::class.java)

            add(CreatePageShortcutMethod::class.java)
            add(LuckyCatNotifyCpmMethod::class.java)
            add(LuckyCatOpenAppMethod::class.java)
            add(LuckyCatRequestNetworkMethod::class.java)
            add(LuckycatCommonCallMethod::class.java)
            add(LuckycatHideLoadingMethod::class.java)
            add(LuckycatVibrateMethod::class.java)
            add(LuckycatWebPageReadyMethod::class.java)
            add(OpenPageMethod::class.java)
            add(OpenThirdPageMethod::class.java)
            add(OpenTreasureBoxMethod::class.java)
        }

        // Names the events the page may receive; luckycatVisible, luckycatInvisible and their V2
        // forms are the ones sendPageVisibilityEvent emits below.
        val jsEventSet = HashSet<String>()
        jsEventSet.apply {
            add("luckycatCurrentStepChange")
            add("luckycatSubscribeGeckoUpdate")
            add("luckycatVisible")
            add("luckycatInvisible")
            add("rewardAdVideoStatusChange")
            add("luckycatCloseWebviewListener")
            add("luckycatAttach")
            add("luckycatDetach")
            add("luckycatVisibilityChange")
            add("luckycatCommonEvent")
            add("luckycatAppForeground")
            add("luckycatAppBackground")
            add("luckycatVisibleV2")
            add("luckycatInvisibleV2")
        }

        // Falls back to a new factory when none was injected; that fallback is local to this call
        // and is not kept in xFactory.
        val factory = xFactory ?: XContextProviderFactory()

        factory.apply {
            // Registers the listener and this helper keyed by their class objects; the qualified
            // this@ is needed because plain this inside apply is the factory.
            registerWeakHolder(IViewListener::class.java, viewListener)
            registerWeakHolder(LuckycatJsBridgeHelper::class.java, this@LuckycatJsBridgeHelper)
        }


        // Done last so the factory already holds both registrations when it is handed over with
        // the two sets.
        JsBridgeManager.bindWebView(context, webview, jsMethodSet, jsEventSet, factory)
    }

    /**
     * Guarded by mPageActive, so repeated pauses send luckycatInvisible and luckycatInvisibleV2
     * only once per active period.
     */
    fun onPause() {
        if (mPageActive) {
            mPageActive = false
            sendPageVisibilityEvent(false, null)
            Logger.d("js-bridge", "page inVisible")
        }
    }

    /**
     * Unlike onPause this has no guard: two resumes in a row send the visible events twice and run
     * checkPendingLogin twice, though the second finds nothing pending.
     */
    fun onResume() {
        mPageActive = true
        sendPageVisibilityEvent(true, null)
        Logger.d("js-bridge", "page visible")
        checkPendingLogin()
    }

    // Answers a login request that was waiting for the page to come back, then clears it
    private fun checkPendingLogin() {
        // Stays empty; it is only the payload for the cancel failure below.
        var map = mutableMapOf<String, Any>()

        try {
            val configManager = LuckyCatConfigManager.getInstance()
            // A JSONException from the config lookup is caught and printed, so control falls
            // through to the cancel branch; other exceptions leave this method and skip the
            // clearing at the end.
            if (configManager.isLoggedIn) {
                mPendingLoginBridgeContext?.let {
                    mPendingLoginMethod?.onSuccess(it, mutableMapOf(), "success")
                }
                // Answered: the cancel below then finds no pending login.
                mPendingLoginBridgeContext = null
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Reached with a callback still set only when the user is not logged in or the login check
        // threw; for example, pending callback plus isLoggedIn false yields onFailure with code 0,
        // message "cancel" and an empty map.
        mPendingLoginBridgeContext?.let {
            mPendingLoginMethod?.onFailure(it, 0, "cancel", map)
        }

        // Clears both fields on every path that reaches here, so a pending login is answered at
        // most once.
        mPendingLoginBridgeContext = null
        mPendingLoginMethod = null
    }

    /**
     * Builds one JSONObject and sends the same instance under the V1 and V2 event names, so both
     * listeners get identical payloads.
     */
    private fun sendPageVisibilityEvent(visible: Boolean, extra: Map<String, Any>?) {
        try {
            val json = JSONObject()

            // Base payload is {"code":1,"data":{},"message":"success"} for both visible and
            // invisible events.
            json.put("code", 1)
            json.put("data", JSONObject())
            json.put("message", "success")
            // Extra entries are copied over the base keys, so an extra "code" or "message"
            // replaces the default; both callers in this class pass null.
            if (extra != null) {
                for (key in extra.keys) {
                    json.put(key, extra[key])
                }
            }

            // For visible=true this picks luckycatVisible and the next pair picks
            // luckycatVisibleV2; false selects the Invisible names.
            val eventName = if (visible) "luckycatVisible" else "luckycatInvisible"
            JsBridge.sendEvent(eventName, json, webview)

            val eventNameV2 = if (visible) "luckycatVisibleV2" else "luckycatInvisibleV2"
            // Any exception during building or sending is swallowed, so if the first send throws,
            // the V2 event is silently skipped too.
            JsBridge.sendEvent(eventNameV2, json, webview)
        }  catch (ignored: Exception) {
        }
    }
}
