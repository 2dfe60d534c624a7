// Stand-in for the outside bridge framework (com.bytedance.sdk.bytebridge), written for this project.
//
// How a page talks to the bridge (the entry of the stand-in):
// - delegateJavaScriptInterface adds the JavaScript interface "ByteBridgeNative" to the WebView. The
//   page calls a method by passing one JSON message as a string:
//     window.ByteBridgeNative.call(JSON.stringify(
//         {"__msg_type": "call", "func": "luckycatToast", "params": {...}, "__callback_id": "cb_1"}))
//   The call runs on the main thread. An unknown func, or one whose privilege the page lacks, is
//   answered at once with code -2 (not found) or -1 (no privilege).
// - Answers and events reach the page by evaluating, on the main thread,
//     window.ByteBridge && window.ByteBridge._handleMessageFromNative(<message>)
//   so the page defines window.ByteBridge._handleMessageFromNative(message) taking one of:
//     {"__msg_type": "callback", "__callback_id": "cb_1", "__params": {"code": 1, "msg": "success", "data": {...}}}
//     {"__msg_type": "event", "__event_id": "luckycatVisible", "__params": {...}}
//   In an answer, code 1 comes from a method's onSuccess; onFailure gives its own code.
// - Pages hold the "public" privilege only (the host configures no trusted pages): handlers and
//   events registered "protected" or "private" are refused to them, and an event that was never
//   registered is not sent.
package com.bytedance.sdk.bytebridge.web.conduct

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.webkit.WebView
import com.bytedance.sdk.bytebridge.base.BridgeRegistry
import com.bytedance.sdk.bytebridge.base.ByteBridge
import com.bytedance.sdk.bytebridge.base.context.AbsBridgeContext
import com.bytedance.sdk.bytebridge.base.context.IBridgeView
import com.bytedance.sdk.bytebridge.base.dynamic.JsCallInterceptor
import com.bytedance.sdk.bytebridge.base.result.BridgeSyncResult
import com.bytedance.sdk.bytebridge.web.context.webview.NativeWebView
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object JsBridge {
    private const val TAG = "JsBridge"
    private const val INTERFACE_NAME = "ByteBridgeNative"
    private const val PAGE_RECEIVER = "window.ByteBridge"
    private const val PAGE_PRIVILEGE = "public"
    private const val CODE_NO_PRIVILEGE = -1
    private const val CODE_NOT_FOUND = -2
    private const val STATUS_SENT = 1
    private const val STATUS_NOT_SENT = 0

    /** Event name to the privilege a page needs to get it. */
    private val events = ConcurrentHashMap<String, String>()

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** The page's calls go to [interceptor]; it replaces one added before for the same WebView. */
    fun addInterceptor(webView: WebView, interceptor: JsCallInterceptor) {
        findView(webView)?.let { BridgeRegistry.d.remove(it) }
        BridgeRegistry.d[NativeWebView(webView)] = interceptor
    }

    fun delegateJavaScriptInterface(webView: WebView) {
        webView.addJavascriptInterface(JsBridgeInterface(webView), INTERFACE_NAME)
    }

    fun registerEvent(name: String, privilege: String) {
        events[name] = privilege
    }

    /** The page's calls reach no handler any more; the WebView stays in [BridgeRegistry.d]. */
    fun unregisterBridgeModule(webView: WebView) {
        findView(webView)?.let { BridgeRegistry.d[it]?.clear() }
    }

    fun sendEvent(name: String, params: JSONObject, webView: WebView, result: IJsLoadUrlResult? = null) {
        if (events[name] != PAGE_PRIVILEGE) {
            Log.w(TAG, "event $name not sent: not registered as public")
            result?.loadUrlResult(STATUS_NOT_SENT, "event $name not registered")
            return
        }
        val message = JSONObject()
            .put("__msg_type", "event")
            .put("__event_id", name)
            .put("__params", params)
        sendToPage(webView, message, result)
    }

    /** Runs one message from the page's script. */
    internal fun dispatch(webView: WebView, message: String) {
        val call = try {
            JSONObject(message)
        } catch (e: JSONException) {
            Log.w(TAG, "bad message from page: $message")
            return
        }
        if (call.optString("__msg_type") != "call") {
            return
        }
        val name = call.optString("func")
        val params = call.optJSONObject("params") ?: JSONObject()
        val context = WebBridgeContext(name, call.optString("__callback_id"), webView)
        val config = ByteBridge.config
        if (config.debug) {
            Log.d(TAG, "call $name $params")
        }
        val interceptor = findView(webView)?.let { BridgeRegistry.d[it] }
        val registration = interceptor?.find(name)
            ?: interceptor?.takeIf { config.ignoreNameSpace }?.find(name.substringAfterLast('.'))
        when {
            registration == null -> context.fail(CODE_NOT_FOUND, "method $name not found")
            registration.privilege != PAGE_PRIVILEGE -> context.fail(CODE_NO_PRIVILEGE, "no privilege to call $name")
            else -> registration.handler.call(params, context)
        }
    }

    internal fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }

    private fun findView(webView: WebView): IBridgeView? =
        BridgeRegistry.d.keys.firstOrNull { it is NativeWebView && it.nativeWebView === webView }

    private fun sendToPage(webView: WebView, message: JSONObject, result: IJsLoadUrlResult?) {
        val script = "$PAGE_RECEIVER && $PAGE_RECEIVER._handleMessageFromNative($message)"
        runOnMain {
            webView.evaluateJavascript(script, result?.let { { value: String? -> it.loadUrlResult(STATUS_SENT, value ?: "") } })
        }
    }

    private class WebBridgeContext(
        name: String,
        private val callbackId: String,
        private val webView: WebView
    ) : AbsBridgeContext(name) {
        private val start = SystemClock.uptimeMillis()

        override fun monitorAndCallback(result: BridgeSyncResult) {
            val config = ByteBridge.config
            if (config.callSuccessCostEnable) {
                Log.d(TAG, "$name answered after ${SystemClock.uptimeMillis() - start} ms")
            }
            if (config.debug) {
                Log.d(TAG, "answer $name ${result.data}")
            }
            val message = JSONObject()
                .put("__msg_type", "callback")
                .put("__callback_id", callbackId)
                .put("__params", result.data)
            sendToPage(webView, message, null)
        }

        fun fail(code: Int, msg: String) {
            monitorAndCallback(
                BridgeSyncResult.createSyncResult(JSONObject().put("code", code).put("msg", msg).put("data", JSONObject()))
            )
        }
    }
}
