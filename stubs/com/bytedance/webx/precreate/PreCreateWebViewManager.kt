// Stand-in for the web view pre-create library's PreCreateWebViewManager, written for this project:
// not the real library.
package com.bytedance.webx.precreate

import android.content.Context
import android.content.MutableContextWrapper
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.webkit.WebView
import com.bytedance.webx.precreate.model.PreCreateInfo
import com.bytedance.webx.precreate.util.PreCreateUtil

/**
 * Keeps pools of web views made ahead of use, by key. Pre-created views are made on the main
 * thread with the application context in a [MutableContextWrapper]; [get] switches that to the
 * caller's context, hands the view out and makes the next one.
 */
object PreCreateWebViewManager {
    private val pools = HashMap<String, PreCreateInfo>()
    private val gotOnce = HashSet<String>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var appContext: Context? = null
    private var monitorCallback: ((Boolean, Boolean, Long, PreCreateInfo?) -> Unit)? = null

    fun init(context: Context): PreCreateWebViewManager {
        appContext = context.applicationContext
        return this
    }

    /**
     * [callback] hears each [get]: whether it is the pool's first, whether a pre-created view was
     * there, how long the get took in ms, and the pool.
     */
    fun registerMonitorCallback(callback: (firstCreate: Boolean, hasCache: Boolean, duration: Long, info: PreCreateInfo?) -> Unit) {
        monitorCallback = callback
    }

    fun registerWebView(key: String, info: PreCreateInfo) {
        info.type = key
        pools[key] = info
        if (info.preCreateWhenRegister) {
            fill(info)
        }
    }

    /** A web view for [context] from the pool under [key], or null when no pool is registered. */
    fun get(context: Context, key: String): WebView? {
        val info = pools[key] ?: return null
        val start = SystemClock.elapsedRealtime()
        val cached = if (info.webViews.isEmpty()) null else info.webViews.removeAt(0)
        val webView = if (cached != null) {
            (cached.context as? MutableContextWrapper)?.baseContext = context
            PreCreateUtil.markPreCreate(cached)
            cached
        } else {
            info.factory(context, false)
        }
        monitorCallback?.invoke(gotOnce.add(key), cached != null, SystemClock.elapsedRealtime() - start, info)
        mainHandler.post { fill(info) }
        return webView
    }

    /** Sets the pool's size: extra cached views are destroyed, missing ones made on the main thread. */
    fun resize(key: String, size: Int) {
        val info = pools[key] ?: return
        info.size = size
        while (info.webViews.size > size) {
            info.webViews.removeAt(info.webViews.size - 1).destroy()
        }
        mainHandler.post { fill(info) }
    }

    private fun fill(info: PreCreateInfo) {
        val context = appContext ?: return
        while (info.webViews.size < info.size) {
            info.webViews.add(info.factory(MutableContextWrapper(context), true))
        }
    }
}
