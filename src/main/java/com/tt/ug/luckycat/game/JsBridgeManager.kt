/*
 * Connects Android WebViews to the JavaScript bridge. A one-time setup installs the service config
 * and registers the subscribe, unsubscribe and publish event methods. Each bind then gives the
 * WebView its own call interceptor and a provider factory holding a random container id, an event
 * delegate and the WebView. It registers the requested methods and events, then hands the factory,
 * adapter and call logger to XBridgeWebStarter. Calls from the page pass through JsCallLogger, and
 * native events reach the page through WebViewEventDelegate. The webViewIds map links a bind to
 * its unbind: EventCenter state is released only for a WebView that bindWebView recorded.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.text.TextUtils
import android.webkit.WebView
import com.bytedance.ies.xbridge.XBridge
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.api.IContainerIDProvider
import com.bytedance.ies.xbridge.event.Event
import com.bytedance.ies.xbridge.event.EventCenter
import com.bytedance.ies.xbridge.event.bridge.XPublishEventMethod
import com.bytedance.ies.xbridge.event.bridge.XSubscribeEventMethod
import com.bytedance.ies.xbridge.event.bridge.XUnsubscribeEventMethod
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.ies.xbridge.platform.web.XBridgeWebStarter
import com.bytedance.ies.xbridge.platform.web.api.IH5JsBridge
import com.bytedance.ies.xbridge.platform.web.api.IJsCallListener
import com.bytedance.ies.xbridge.platform.web.inner.ReadableMapImpl
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.sdk.bytebridge.base.BridgeService
import com.bytedance.sdk.bytebridge.base.ByteBridge
import com.bytedance.sdk.bytebridge.base.context.AbsBridgeContext
import com.bytedance.sdk.bytebridge.base.dynamic.JsCallHandler
import com.bytedance.sdk.bytebridge.base.dynamic.JsCallInterceptor
import com.bytedance.sdk.bytebridge.base.model.BridgeConfig
import com.bytedance.sdk.bytebridge.base.result.BridgeSyncResult
import com.bytedance.sdk.bytebridge.web.conduct.IJsLoadUrlResult
import com.bytedance.sdk.bytebridge.web.conduct.JsBridge
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONObject
import java.util.UUID

/**
 * JSB 注册与 WebView 绑定管理
 */
object JsBridgeManager {
    /**
     * Shared by every log call in this object and its nested classes.
     */
    private const val TAG = "BridgeHandler"

    /**
     * Holds each bound WebView with its container id until unbindWebView removes the entry;
     * binding the same WebView again replaces the stored id, so only the latest id is released
     * later.
     */
    private val webViewIds = mutableMapOf<WebView, String>()

    /**
     * Process-wide setup: the custom service is installed and ByteBridge initialized, then the
     * three event methods are registered through the static XBridge call, not per WebView.
     */
    fun registerBridgeMethods() {
        ByteBridge.custom(LuckyCatBridgeService())
        //初始化ByteBridge
        ByteBridge.initByteBridge()
        XBridge.registerMethod(XSubscribeEventMethod::class.java)
        XBridge.registerMethod(XUnsubscribeEventMethod::class.java)
        XBridge.registerMethod(XPublishEventMethod::class.java)
    }

    private class LuckyCatBridgeService : BridgeService() {
        /**
         * Builds a fresh config on each call, so the debug flag is read when the config is
         * requested.
         */
        override fun initBridgeConfig(): BridgeConfig {
            return buildBridgeConfig()
        }
    }

    /**
     * Debug mode follows LuckyCatConfigManager, namespaces are not ignored, and the cost of
     * successful calls is recorded.
     */
    private fun buildBridgeConfig() =
        BridgeConfig.Builder()
            .isDebug(LuckyCatConfigManager.getInstance().isDebug)
            .setIgnoreNameSpace(false)
            //是否统计JSB调用耗时
            .callSuccessCostEnable(true)
            .build()

    /**
     * Every call creates a new random UUID as the container id, records it for unbindWebView, then
     * performs the actual wiring.
     */
    fun bindWebView(
        context: Context,
        webView: WebView,
        methods: Set<Class<out XBridgeMethod>>,
        events: Set<String>,
        factory: XContextProviderFactory?
    ) {
        val key = UUID.randomUUID().toString()
        webViewIds[webView] = key
        bindWebViewInternal(context, webView, methods, events, key, factory)

    }

    private fun bindWebViewInternal(
        context: Context,
        webView: WebView,
        methods: Set<Class<out XBridgeMethod>>,
        events: Set<String>,
        containerId: String,
        factory: XContextProviderFactory?
    ) {
        // The bind is timed in four stages, and each stage's duration is logged at debug level.
        var start = System.currentTimeMillis()
        // One interceptor per WebView; H5BridgeAdapter later registers the Java methods on this
        // same interceptor.
        val handler = JsCallInterceptor()
        JsBridge.addInterceptor(webView, handler)
        JsBridge.delegateJavaScriptInterface(webView)
        Logger.d(TAG, "bind jsb inner 1 cost ${System.currentTimeMillis() - start}")
        start = System.currentTimeMillis()
        // The container id registered here is the same key stored in webViewIds, which
        // unbindWebView passes to EventCenter.release; the WebView itself is registered as a weak
        // holder.
        val innerFactory = XContextProviderFactory().apply {
            registerHolder(IContainerIDProvider::class.java, ContainerIdProvider(containerId))
            registerHolder(XBridgeMethod.JsEventDelegate::class.java, WebViewEventDelegate(webView))
            registerWeakHolder(WebView::class.java, webView)
        }
        Logger.d(TAG, "bind jsb inner 2 cost ${System.currentTimeMillis() - start}")
        start = System.currentTimeMillis()
        val bridge = H5BridgeAdapter(handler)
        for (method in methods) {
            // Registration goes through the static XBridge call with platform type ALL.
            XBridge.registerMethod(method, XBridgePlatformType.ALL)
        }
        for (event in events) {
            // Each requested event is registered with the "public" privilege.
            JsBridge.registerEvent(event, "public")
        }
        // When factory is null innerFactory is used on its own, so the container id, event
        // delegate and WebView holders are always passed on.
        val providerFactory = factory?.also { it.merge(innerFactory) } ?: innerFactory
        Logger.d(TAG, "bind jsb inner 3 cost ${System.currentTimeMillis() - start}")
        start = System.currentTimeMillis()
        // Final step: the merged provider factory, the interceptor adapter and the call logger are
        // joined into the web bridge module.
        XBridgeWebStarter.registerXBridgeModuleBridge(providerFactory, bridge, JsCallLogger())
        Logger.d(TAG, "bind jsb inner 4 cost ${System.currentTimeMillis() - start}")
    }

    /**
     * Teardown order: detach from the registry, dismiss any current session, release EventCenter
     * state for the stored id (skipped if this WebView was never bound), unregister the bridge
     * module, then the helper. Any Throwable from the helper is logged and swallowed.
     */
    fun unbindWebView(webview: WebView) {
        WebViewRegistry.detachWebView(webview)
        SessionHolder.session?.dismiss()
        val key = webViewIds.remove(webview)
        if (key != null) {
            EventCenter.release(key)
        }
        JsBridge.unregisterBridgeModule(webview)
        try {
            BridgeRegisterHelper.unregisterWebView(webview)
        } catch (t: Throwable) {
            Logger.d(TAG, "BridgeRegisterHelper.unregister", t)
        }
    }

    /**
     * Only enqueues; delivery is left to EventCenter.
     */
    fun sendEvent(event: Event) {
        EventCenter.enqueueEvent(event)
    }

    private class JsCallLogger : IJsCallListener {

        /**
         * Registration runs before logging, so a subscribed event is already registered by the
         * time the call is logged.
         */
        override fun onCall(params: JSONObject?, context: AbsBridgeContext) {
            registerSubscribedEvent(params, context)
            Logger.d(TAG, "jsCall ${context.name} -> params = $params")
        }

        override fun onPostCall(method: XBridgeMethod, result: MutableMap<String, Any>) {
            Logger.d(TAG, "jsCall ${method.name} -> result = ${JSONObject(result)}")
        }

        /**
         * Example: an x.subscribeEvent call with {"eventName":"foo"} registers "foo" as public.
         * Null params give null and a missing key gives "", and TextUtils.isEmpty rejects both, so
         * nothing is registered.
         */
        private fun registerSubscribedEvent(params: JSONObject?, context: AbsBridgeContext) {
            // 当 web 端订阅事件时，要同时注册一下
            if (TextUtils.equals(context.name, SUBSCRIBE_EVENT_METHOD)) {
                val eventName = params?.optString(EVENT_NAME_KEY)
                if (TextUtils.isEmpty(eventName)) {
                    return
                }
                // The non-null assertion holds because the isEmpty check above has already
                // returned for null.
                JsBridge.registerEvent(eventName!!, "public")
            }
        }
    }

    /**
     * Returns the fixed id chosen in bindWebView for this WebView.
     */
    private class ContainerIdProvider(private val id: String) : IContainerIDProvider {
        override fun provideContainerID(): String {
            return id
        }
    }

    private class H5BridgeAdapter(private val jsInterceptor: JsCallInterceptor) : IH5JsBridge {
        /**
         * Results from Java methods go back to the page as sync results through the call context.
         */
        override fun invokeJsCallback(context: AbsBridgeContext, result: JSONObject) {
            context.monitorAndCallback(BridgeSyncResult.createSyncResult(result))
        }

        /**
         * Each method is registered on this WebView's interceptor under its own name, with its
         * access level converted to a privilege string.
         */
        override fun registerJavaMethod(method: XBridgeMethod, func: JsCallHandler) {
            jsInterceptor.registerJsHandlerWithPrivilege(
                method.name,
                func,
                accessToString(method)
            )
        }

        /**
         * Maps PUBLIC, PROTECT and PRIVATE to "public", "protected" and "private"; any other
         * access value throws IllegalArgumentException, so registering that method fails.
         */
        private fun accessToString(method: XBridgeMethod): String {
            return when (method.access) {
                XBridgeMethod.Access.PUBLIC -> "public"
                XBridgeMethod.Access.PROTECT -> "protected"
                XBridgeMethod.Access.PRIVATE -> "private"
                else -> throw IllegalArgumentException(
                    "Unsupported method access type ${method.access}, only support [${XBridgeMethod.Access.PUBLIC}、${XBridgeMethod.Access.PROTECT}、${XBridgeMethod.Access.PRIVATE}] now"
                )
            }
        }
    }

    private class WebViewEventDelegate(private val webview: WebView) :
        XBridgeMethod.JsEventDelegate {
        override fun sendJsEvent(eventName: String, params: XReadableMap?) {
            // Null params are sent as an empty JSON object, so the page always receives an object.
            val readableMap = params ?: ReadableMapImpl(JSONObject())
            Logger.d(TAG, "sendEvent: eventName=$eventName, params=$params")
            JsBridge.sendEvent(
                eventName,
                XReadableJSONUtils.xReadableMapToJSONObject(readableMap),
                webview,
                SendEventResultCallback()
            )
        }

        /**
         * Only logs the load result, and only in debug builds.
         */
        private class SendEventResultCallback : IJsLoadUrlResult {
            override fun loadUrlResult(status: Int, value: String) {
                if (LuckyCatConfigManager.getInstance().isDebug) {
                    Logger.d(TAG, "SendEvent status = $status value = $value")
                }
            }
        }
    }

    /**
     * The key and method name that registerSubscribedEvent uses to detect page subscriptions.
     */
    private const val EVENT_NAME_KEY = "eventName"
    private const val SUBSCRIBE_EVENT_METHOD = "x.subscribeEvent"
}
