/*
 * Handles luckycatRegisterStepListener. It resolves the host Activity and WebView, starts the step
 * counter monitor, and answers the call with the current step count. Each update from the monitor
 * is pushed to the page as a luckycatCurrentStepChange event, so updates keep arriving after the
 * bridge call has returned. The reply is success when step counting is supported and failure code
 * 0 otherwise, and both replies carry the count.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.webkit.WebView
import android.widget.Toast
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.sdk.bytebridge.web.conduct.JsBridge
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * 功能: 注册监听步数信息
 */
class RegisterStepListenerMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatRegisterStepListener"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.d("js-bridge", "$name called with params $params")

        //获取 activity
        val contextProviderFactory = contextProviderFactory ?: run {
            onFailure(callback, 0, "activity not provided in host")
            return
        }
        val activity = contextProviderFactory.provideInstance(Activity::class.java) ?: run {
            onFailure(callback, 0, "activity not provided in host")
            return
        }
        //获取 webview
        val getWebView = this.contextProviderFactory ?: run {
            onFailure(callback, 0, "webview not provided in host")
            return
        }
        val webView = getWebView.provideInstance(WebView::class.java) ?: run {
            onFailure(callback, 0, "webview not provided in host")
            return
        }

        // webview 获取之后在这里监听
        StepCounterHelper.startMonitor { count ->
            //监听计步回调之后，立即通过 event 事件形式，发送到 H5
            sendStepEvent(count, webView)
            Logger.d("js-bridge", "当前步数：$count")
        }
        // The monitor is started before the support check below, so it is registered even when the
        // reply is a failure.
        val map = mutableMapOf<String, Any>()
        try {
            // The count is read right after the monitor starts, and it is returned in both the
            // success and the failure reply.
            map["count"] = StepCounterHelper.getStepCount()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Only when the config's isDebug flag is set, a short toast tells the tester whether step
        // counting is supported.
        if (LuckyCatConfigManager.getInstance().isDebug) {
            Toast.makeText(
                activity,
                if (StepCounterHelper.isSupported()) "支持走路功能" else "不支持走路功能",
                Toast.LENGTH_SHORT
            ).show()
        }

        if (StepCounterHelper.isSupported()) {
            //支持的前提下，返回成功，和当前步数
            onSuccess(
                callback,
                params = map,
                msg = "success"
            )
        } else {
            // The failure carries code 0 and the same map, so the page still receives the count.
            onFailure(
                callback,
                0,
                dataMap = map,
                msg = "success"
            )
        }

    }

    /**
     * Wraps the count as {code: 1, data: {count}, message: "success"} and sends it to the given
     * WebView. Any exception while building or sending the event is swallowed, so that event is
     * dropped without notice.
     */
    private fun sendStepEvent(count: Int, view: WebView) {
        try {
            val event = JSONObject()
            event.put("code", 1)
            val data = JSONObject()
            data.put("count", count)
            event.put("data", data)
            event.put("message", "success")
            JsBridge.sendEvent("luckycatCurrentStepChange", event, view)
        } catch (e: Exception) {
        }
    }
}
