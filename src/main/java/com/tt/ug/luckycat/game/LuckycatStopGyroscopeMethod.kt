/*
 * Bridge handler that removes the calling web view from WebViewRegistry and then reports success
 * with an empty map.
 */
package com.tt.ug.luckycat.game

import android.webkit.WebView
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import java.lang.ref.WeakReference

class LuckycatStopGyroscopeMethod : XCoreBridgeMethod() {
    override fun getName() = "luckycatStopGyroscope"
    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        val view = contextProviderFactory?.provideInstance(WebView::class.java)
            ?: return onFailure(callback, 0, "webview not provided in host")
        // The WeakReference passed here is a new object, not the one that was given to attach.
        WebViewRegistry.detach(WeakReference(view))
        onSuccess(callback, mapOf(), "success")
    }
}
