/*
 * Prefetches task page HTML and serves it to a WebView from an in-memory map. preload works only
 * in the main process. It starts a PreloadTask at once when the HTML preload setting is on.
 * Otherwise it registers a PreloadListener that starts the task once a settings callback finds the
 * setting on. PreloadTask fetches the URL with is_preload=1 and keeps the body only if it carries
 * the success marker. interceptRequest then returns that body for any task page URL with the same
 * path.
 */
package com.tt.ug.luckycat.game

import android.net.Uri
import android.webkit.WebResourceResponse
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.UrlUtils
import java.io.ByteArrayInputStream
import java.util.concurrent.ConcurrentHashMap

object TokenHelper {

    const val TAG = "HtmlManager"

    /**
     * Maps a path key to fetched HTML; concurrent because PreloadTask writes may happen on another
     * thread than interceptRequest reads.
     */
    private val cache = ConcurrentHashMap<String, String>()

    /**
     * 预定HTML
     *
     * @param url 页面路径
     */
    fun preload(url: String) {
        Logger.d(TAG, "trigger html preload")
        if (!ProcessUtils.isMainProcess(LuckyCatConfigManager.getInstance().context)) {
            Logger.d(TAG, "skip preload, not main process")
            return
        }
        if (SettingsManager.isHtmlPreloadEnabled) {
            preloadNow(url)
        } else {
            SettingsManager.addListener(PreloadListener(url))
        }
    }

    /**
     * 预定HTML
     */
    fun preloadNow(url: String) {
        //预加载 html,失败或异常不能影响主进程
        TaskExecutor.execute(PreloadTask(url))
    }

    /**
     * 拦截URL
     */
    fun interceptRequest(url: String): WebResourceResponse? {
        if (UrlUtils.isTaskPageUrl(url)) {
            cache[toCacheKey(url)]?.let { content ->
                if (content.isNotBlank()) {
                    // Kotlin's toByteArray encodes as UTF-8, matching the declared encoding.
                    return WebResourceResponse("text/html", "UTF-8", ByteArrayInputStream(content.toByteArray()))
                }
            }
        }
        return null
    }

    private fun toCacheKey(url: String): String {
        return Uri.parse(url).path?.replace('/', '-') ?: ""
    }

    private fun isPreloadValid(content: String?): Boolean {
        return content != null && content.isNotBlank() && content.contains("_luckycat_preload_success")
    }

    /**
     * Removes itself only once the setting is on, so it starts one preload; each preload call made
     * while the setting is off adds another listener.
     */
    private class PreloadListener(private val url: String) : ActionCallback {
        override fun onAction() {
            if (SettingsManager.isHtmlPreloadEnabled) {
                preloadNow(url)
                SettingsManager.removeListener(this)
            }
        }
    }

    private class PreloadTask(private val url: String) : Runnable {
        override fun run() {
            try {
                // The cache key is built from the original url, so later lookups without
                // is_preload still match.
                val targetUrl = UrlUtils.appendParams(url, hashMapOf("is_preload" to "1"))
                val response = LuckyCatConfigManager.getInstance().get(1024 * 1024, targetUrl)
                if (isPreloadValid(response?.content)) {
                    Logger.d(TAG, "preload success")
                    cache[toCacheKey(url)] = response.content
                } else {
                    Logger.d(TAG, "preload fail, html invalid")
                }
            } catch (e: Exception) {
                Logger.w(TAG, "preload exception", e)
                e.printStackTrace()
            }
        }
    }
}
