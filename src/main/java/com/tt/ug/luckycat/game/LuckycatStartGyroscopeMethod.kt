/*
 * Bridge handler that registers the calling web view with WebViewRegistry, along with the host
 * context and an update interval. It reports success at once, and luckycatStopGyroscope undoes the
 * registration.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.webkit.WebView
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import java.lang.ref.WeakReference

class LuckycatStartGyroscopeMethod : XCoreBridgeMethod() {
    override fun getName() = "luckycatStartGyroscope"
    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        val context = contextProviderFactory?.provideInstance(Context::class.java)
            ?: return onFailure(callback, 0, "context not provided in host")
        val view = contextProviderFactory?.provideInstance(WebView::class.java)
            ?: return onFailure(callback, 0, "webview not provided in host")
        // With no data map the interval is 15. When data is present but has no interval key,
        // optInt gives 0 rather than 15.
        val interval = params.getMap("data")?.let { XReadableJSONUtils.xReadableMapToJSONObject(it) }?.optInt("interval") ?: 15
        WebViewRegistry.attach(WeakReference(view), context, interval)
        onSuccess(callback, mapOf(), "success")
    }
}
