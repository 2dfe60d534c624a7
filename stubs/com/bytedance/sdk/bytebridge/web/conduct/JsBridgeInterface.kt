// Stand-in for the outside bridge framework (com.bytedance.sdk.bytebridge), written for this project.
package com.bytedance.sdk.bytebridge.web.conduct

import android.webkit.JavascriptInterface
import android.webkit.WebView

/** The object the page's script sees as window.ByteBridgeNative (message format: see [JsBridge]). */
class JsBridgeInterface internal constructor(private val webView: WebView) {
    @JavascriptInterface
    fun call(message: String) {
        JsBridge.runOnMain { JsBridge.dispatch(webView, message) }
    }
}
