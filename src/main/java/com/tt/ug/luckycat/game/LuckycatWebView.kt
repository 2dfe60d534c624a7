package com.tt.ug.luckycat.game

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView

/**
 * The web view of the SDK's pages. The pages run script and call the JS bridge, and keep their state
 * in DOM storage, so both are on from the start.
 */
@SuppressLint("SetJavaScriptEnabled")
class LuckycatWebView(context: Context) : WebView(context) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
