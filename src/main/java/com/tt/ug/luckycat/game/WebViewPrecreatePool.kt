/*
 * Keeps a pool of one pre-created LuckycatWebView through the webx pre-create library, gated by
 * the isPrecreateNeeded config flag. init registers the pool and a logging monitor, and getWebView
 * takes a view from it. The other methods check whether pre-creation can be used or whether a view
 * came from the pool.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.webkit.WebView
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.webx.precreate.PreCreateWebViewManager
import com.bytedance.webx.precreate.model.PreCreateInfo
import com.bytedance.webx.precreate.util.PreCreateUtil

object WebViewPrecreatePool {
    /**
     * webview　cache池子名称
     */
    private const val POOL_NAME = "luckycat_webview"
    private const val TAG = "LuckyCatWebviewPool"

    fun init(context: Context) {
        // When the config disables pre-creation, the pool is never registered.
        if (!LuckyCatConfigManager.getInstance().isPrecreateNeeded) {
            return
        }
        PreCreateWebViewManager.init(context).registerMonitorCallback { firstCreate, hasCache, duration, info ->
            Logger.d(TAG, "firstCreate:  $firstCreate  hasCache:  $hasCache  duration:  $duration  type:  ${info?.type}  cacheSize:  ${info?.webViews?.size}  size:  ${info?.size}")
        }
        // Registers a pool of size 1 that creates its view right away at registration.
        PreCreateWebViewManager.registerWebView(
            POOL_NAME,
            PreCreateInfo.Builder().setWebViewFactory { viewContext, _ -> LuckycatWebView(viewContext) }
                .setSize(1)
                .preCreateWebViewWhenRegister(true).build()
        )
    }

    fun getWebView(context: Context): WebView? {
        return PreCreateWebViewManager.get(context, POOL_NAME)
    }

    fun isPreCreated(webView: WebView): Boolean {
        // With pre-creation disabled, every view counts as not pre-created, without asking the
        // library.
        if (!LuckyCatConfigManager.getInstance().isPrecreateNeeded) {
            return false
        }
        return PreCreateUtil.isPreCreate(webView)
    }

    fun isEnabled(): Boolean {
        return isWebxAvailable() && LuckyCatConfigManager.getInstance().isPrecreateNeeded
    }

    fun isWebxAvailable(): Boolean {
        return try {
            // Looks the library class up by name, so a build without webx gets false instead of a
            // crash.
            Class.forName("com.bytedance.webx.precreate.PreCreateWebViewManager")
            true
        } catch (exception: ClassNotFoundException) {
            false
        }
    }

    fun resizePool() {
        if (isEnabled()) {
            // Shrinking the pool to zero and then back to one replaces the cached view with a new
            // one.
            PreCreateWebViewManager.resize(POOL_NAME, 0)
            PreCreateWebViewManager.resize(POOL_NAME, 1)
        }
    }
}
