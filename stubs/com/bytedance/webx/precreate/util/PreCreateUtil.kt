// Stand-in for the web view pre-create library's PreCreateUtil, written for this project: not the
// real library.
package com.bytedance.webx.precreate.util

import android.webkit.WebView
import java.util.Collections
import java.util.WeakHashMap

object PreCreateUtil {
    /** The views handed out of a pool's cache; weak, so a destroyed page's view is not kept. */
    private val preCreated: MutableSet<WebView> = Collections.newSetFromMap(WeakHashMap())

    internal fun markPreCreate(webView: WebView) {
        preCreated.add(webView)
    }

    /** Whether [webView] was made ahead of use by a pool rather than on demand. */
    fun isPreCreate(webView: WebView): Boolean = webView in preCreated
}
