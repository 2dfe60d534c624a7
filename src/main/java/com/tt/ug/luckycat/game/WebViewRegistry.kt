/*
 * Keeps at most one running OrientationSensorPusher per WebView, keyed by weak references. attach
 * first stops and removes any pusher bound to the same WebView.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.webkit.WebView
import java.lang.ref.WeakReference

object WebViewRegistry {

    private val mMap = HashMap<WeakReference<WebView>, OrientationSensorPusher>()

    fun attach(webviewRef: WeakReference<WebView>, context: Context, type: Int) {
        detach(webviewRef)
        val pusher = OrientationSensorPusher(webviewRef)
        pusher.start(context, type)
        mMap[webviewRef] = pusher
    }

    fun detach(webviewRef: WeakReference<WebView>) {
        val keys = mutableListOf<WeakReference<WebView>>()
        mMap.keys.forEach {
            // Matching is by the referenced WebView's identity, so a fresh WeakReference to the
            // same view finds the entry. A cleared reference returns null, so it matches every
            // entry whose WebView has been collected.
            if (it.get() === webviewRef.get()) {
                keys.add(it)
            }
        }
        keys.forEach {
            mMap[it]?.stop()
            mMap.remove(it)
        }
    }

    fun detachWebView(webview: WebView) {
        detach(WeakReference(webview))
    }
}
