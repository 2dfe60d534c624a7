package com.bytedance.ug.sdk.luckycat.utils

import android.webkit.WebView
import com.tt.ug.luckycat.game.WebViewLoadUtil

object LoadUrlUtils {

    /** Loads the url with the extra request headers; without headers WebViewLoadUtil loads it. */
    @JvmStatic
    fun loadUrl(webView: WebView?, url: String, headers: Map<String, String>?) {
        // Null and empty headers both go through WebViewLoadUtil.
        if (headers.isNullOrEmpty()) {
            WebViewLoadUtil.loadUrl(webView, url)
        } else {
            // With a null WebView nothing is loaded.
            webView?.loadUrl(url, headers)
        }
    }
}
