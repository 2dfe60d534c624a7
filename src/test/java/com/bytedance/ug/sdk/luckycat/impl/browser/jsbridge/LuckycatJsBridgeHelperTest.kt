/*
 * Drives the JavaScript bridge that LuckycatJsBridgeHelper installs in a WebView, under
 * Robolectric, by sending JSON call messages to the ByteBridgeNative interface and parsing the
 * scripts the bridge evaluates back into answers. Before each test, the SDK is initialised with an
 * account config and a UI config backed by test fields. The bridge methods and a private test
 * method are registered, and the Activity and Context are attached to the context factory after
 * the helper binds the view. Tests change fields such as loggedIn or interceptClose, make calls,
 * and check the code, msg and data of the answers for one callback id, usually that exactly one
 * arrived.
 */
package com.bytedance.ug.sdk.luckycat.impl.browser.jsbridge

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ImageView
import com.bytedance.ies.xbridge.XBridge
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.sdk.bytebridge.web.conduct.JsBridgeInterface
import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener
import com.bytedance.ug.sdk.luckycat.api.config.LuckyCatConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAccountConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatUIConfig
import com.bytedance.ug.sdk.luckycat.api.model.ToastContent
import com.tt.ug.luckycat.game.JsBridgeManager
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** Calls made the way the page's script makes them, into the WebView the helper binds. */
@RunWith(RobolectricTestRunner::class)
class LuckycatJsBridgeHelperTest {

    /** Keeps every script the bridge evaluates, answers and events alike. */
    class PageWebView(context: Context) : WebView(context) {
        /**
         * Kept in evaluation order; super still runs, so Robolectric's own record of evaluated
         * scripts stays complete.
         */
        val scripts = mutableListOf<String>()

        override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
            scripts.add(script)
            super.evaluateJavascript(script, resultCallback)
        }
    }

    /** A method only trusted callers may use; pages hold the public privilege only. */
    class PrivateMethod : XCoreBridgeMethod() {
        /**
         * The func name pages use to reach this method; it is registered in bind.
         */
        override fun getName(): String = "testPrivateMethod"

        override fun getAccess(): XBridgeMethod.Access = XBridgeMethod.Access.PRIVATE

        override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
            // Would answer success if reached, so a -1 answer shows the access check refused the
            // call before handle ran.
            onSuccess(callback, emptyMap(), "success")
        }
    }

    /**
     * Filled by ui.showToast in call order; the first test checks that a page's toast text arrives
     * here.
     */
    private val toasts = mutableListOf<String?>()
    private var loggedIn = false
    /**
     * Holds the callback from login without answering it, so a test can answer it later itself.
     */
    private var pendingLogin: ILoginCallback? = null
    private var interceptClose = false

    /**
     * isLogin reads the test's field, so a test sets the login state directly instead of logging
     * in.
     */
    private val account = object : ILuckyCatAccountConfig {
        override fun isLogin(): Boolean = loggedIn
        override fun getUid(): Long = 1L
        override fun login(context: Context, platform: String?, eventName: String?, callback: ILoginCallback) {
            pendingLogin = callback
        }
    }

    private val ui = object : ILuckyCatUIConfig {
        override fun showToast(context: Context, content: String?) {
            toasts.add(content)
        }
        override fun loadImage(url: String?, imageView: ImageView?, defaultDrawable: Drawable?) {}
        override fun showLuckyCatToast(context: Context, toastContent: ToastContent?) {}
    }

    // Only interceptClose is asked of the page's view listener by these calls.
    private val viewListener = Proxy.newProxyInstance(
        IViewListener::class.java.classLoader, arrayOf(IViewListener::class.java)
    ) { _, method, _ -> if (method.name == "interceptClose") interceptClose else null } as IViewListener

    private lateinit var activity: Activity
    private lateinit var webView: PageWebView
    private lateinit var helper: LuckycatJsBridgeHelper
    /**
     * JUnit creates a new instance for each test, so ids restart at cb_1 in every test.
     */
    private var callbackCount = 0

    @Before
    fun bind() {
        val app = RuntimeEnvironment.getApplication()
        // The SDK is initialised again before each test, with only the account and UI configs set.
        LuckyCatConfigManager.getInstance().init(
            app, LuckyCatConfig.Builder().setAccountConfig(account).setUIConfig(ui).build()
        )
        JsBridgeManager.registerBridgeMethods()
        XBridge.registerMethod(PrivateMethod::class.java)
        // setup drives the activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        webView = PageWebView(activity)
        // What BrowserPage does: its own factory, with the host's Activity and Context once attached.
        val factory = XContextProviderFactory()
        // The helper gets the factory before anything is registered in it; onWebViewCreated is
        // what adds the ByteBridgeNative interface to the view.
        helper = LuckycatJsBridgeHelper(activity, webView, viewListener, factory)
        helper.onWebViewCreated()
        // The factory holds these weakly; the activity field keeps the activity alive for the
        // whole test.
        factory.registerWeakHolder(Activity::class.java, activity)
        factory.registerWeakHolder(Context::class.java, activity)
    }

    /** Calls [func] as the page does and returns its callback id. */
    private fun call(func: String, params: JSONObject = JSONObject()): String {
        // Ids run cb_1, cb_2 and so on, so each call's answers can be told apart.
        val callbackId = "cb_${++callbackCount}"
        val message = JSONObject().put("__msg_type", "call").put("func", func)
            .put("params", params).put("__callback_id", callbackId)
        // Takes the same object that the page's script calls; the cast fails if the helper never
        // added the interface.
        val bridge = shadowOf(webView).getJavascriptInterface("ByteBridgeNative") as JsBridgeInterface
        bridge.call(message.toString())
        // Runs the work the bridge posts to the main looper, so synchronous answers have been
        // evaluated by the time the id is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return callbackId
    }

    /** The answers the page got for [callbackId], each {code, msg, data}. */
    private fun answers(callbackId: String): List<JSONObject> {
        // Runs anything still posted, such as answers sent after call returned.
        shadowOf(Looper.getMainLooper()).idle()
        // Each script is parsed from the JSON between "_handleMessageFromNative(" and the closing
        // ")"; event messages and other ids are dropped, leaving only callback messages for this
        // id.
        return webView.scripts
            .map { JSONObject(it.substringAfter("_handleMessageFromNative(").removeSuffix(")")) }
            .filter { it.optString("__msg_type") == "callback" && it.optString("__callback_id") == callbackId }
            .map { it.getJSONObject("__params") }
    }

    @Test
    fun registeredMethodIsReachedWithItsParamsAndAnswersSuccess() {
        // The text param reaches ui.showToast unchanged, and success comes back as code 1 with msg
        // "success".
        val id = call("luckycatToast", JSONObject().put("text", "hello"))
        assertEquals(listOf<String?>("hello"), toasts)
        val answer = answers(id).single()
        assertEquals(1, answer.getInt("code"))
        assertEquals("success", answer.getString("msg"))
    }

    @Test
    fun unknownMethodAndRefusedAccessAreAnsweredWithoutAMethodRunning() {
        // An unknown name is answered with -2 and a refused access with -1, each exactly once.
        assertEquals(-2, answers(call("luckycatNoSuchMethod")).single().getInt("code"))
        assertEquals(-1, answers(call("testPrivateMethod")).single().getInt("code"))
    }

    @Test
    fun failuresGoBackWithTheirCodeMessageAndData() {
        // Failures come back with code 0; here the detail is in data.error_msg, while the buy call
        // puts it in msg.
        val alipay = answers(call("luckycatAuthAlipay", JSONObject().put("auth_info", "x"))).single()
        assertEquals(0, alipay.getInt("code"))
        assertEquals("alipay_not_install", alipay.getJSONObject("data").getString("error_msg"))

        val buy = answers(call("luckycatBuy")).single()
        assertEquals(0, buy.getInt("code"))
        assertEquals("unpaid", buy.getString("msg"))
    }

    @Test
    fun callsMissingTheirListOrShareDataAreAnsweredOnceWithAFailure() {
        // A call without its pkg_list, and a share call without share data, each get exactly one
        // failure answer with code 0.
        val check = answers(call("luckycatCheckAppsInfo")).single()
        assertEquals(0, check.getInt("code"))
        assertEquals("pkg_list not provided", check.getString("msg"))
        assertEquals(0, answers(call("luckycatDirectShare")).single().getInt("code"))
    }

    @Test
    fun hidingTheLoadingDialogAnswersOnce() {
        // Show and hide each get one code 1 answer; hide must not add a second answer.
        assertEquals(1, answers(call("luckycatShowLoading")).single().getInt("code"))
        assertEquals(1, answers(call("luckycatHideLoading")).single().getInt("code"))
    }

    @Test
    fun installedAppsAreAnsweredUnderTheirMethodName() {
        // The test app's own package is certainly installed, so its entry under apps_installed is
        // 1.
        val pkg = activity.packageName
        val answer = answers(call("luckycatAppsInstalled", JSONObject().put("pkg_list", JSONArray().put(pkg)))).single()
        assertEquals(1, answer.getJSONObject("data").getJSONObject("apps_installed").getInt(pkg))
    }

    @Test
    fun isLoginAnswersOnce() {
        // is_login in data mirrors account.isLogin, which reads this field.
        loggedIn = true
        val answer = answers(call("luckycatIsLogin")).single()
        assertEquals(1, answer.getInt("code"))
        assertEquals(1, answer.getJSONObject("data").getInt("is_login"))
    }

    @Test
    fun interceptedCloseAnswersOnceAndLeavesTheActivity() {
        // With the view listener intercepting close, the answer's msg is "task tab close" and the
        // activity is not finished.
        interceptClose = true
        val answer = answers(call("luckycatClose")).single()
        assertEquals("task tab close", answer.getString("msg"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun loginFinishedWhileAwayIsAnsweredOnceOnResume() {
        // While login is pending there is no answer; after loggedIn is set, onResume checks the
        // login state and answers the call.
        val id = call("luckycatLogin")
        assertEquals(emptyList<JSONObject>(), answers(id))
        loggedIn = true
        helper.onResume()
        val answer = answers(id).single()
        assertEquals(1, answer.getInt("code"))
        // The host's own login answer now finds nothing pending.
        pendingLogin!!.loginSuccess()
        assertEquals(1, answers(id).size)
    }
}
