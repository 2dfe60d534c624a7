/*
 * Keeps a local cache of web resources up to date and serves them to a WebView in place of network
 * requests. initSdk runs only in the main process. It builds a ResourceManager around a
 * ResourceHost adapter that routes HTTP calls, downloads and logs through the app's config and
 * logger, then requests a first update once settings are ready. That first update also starts a
 * timer that requests further updates on a fixed interval. interceptRequest looks up a cached file
 * matching the URL's path and wraps it in a WebResourceResponse, while the update callbacks report
 * progress as app events.
 */
package com.tt.ug.luckycat.game

import android.util.Log
import android.webkit.WebResourceResponse
import com.bytedance.geckox.utils.CloseableUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.FileInputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Timer
import java.util.TimerTask

object LizardHelper {
    private const val TAG = "LizardHelper"

    /**
     * Stays null when initSdk has not run or skipped this process; every use is null-safe, so
     * updates and lookups then do nothing.
     */
    private var resourceManager: ResourceManager? = null
    private var pollTimer: Timer? = null

    fun initSdk() {
        if (!ProcessUtils.isMainProcess(LuckyCatConfigManager.getInstance().context)) {
            Logger.d(TAG, "skip lizard, not main process")
            return
        }

        val host: ResourceHost = object : ResourceHost {
            override fun getBaseUrl(): String {
                return LuckyCatConfigManager.getInstance().host
            }

            override fun request(url: String): String {
                // Any failure is swallowed and handed to the manager as an empty body instead of
                // being thrown.
                return try {
                    val result = LuckyCatConfigManager.getInstance()
                        .executeGet(url, null)
                    result.content
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
            }

            override fun download(url: String, outputStream: OutputStream): Boolean {
                return downloadFile(url, outputStream)
            }

            // Levels other than the four android.util.Log constants listed here are dropped.
            override fun log(level: Int, msg: String?, throwable: Throwable?) {
                when (level) {
                    Log.DEBUG -> Logger.d(TAG, msg, throwable)
                    Log.INFO -> Logger.i(TAG, msg, throwable)
                    Log.WARN -> Logger.w(TAG, msg, throwable)
                    Log.ERROR -> Logger.e(TAG, msg, throwable)
                }
            }
        }

        // The project name, host adapter, timeout and SDK version are fixed here; each initSdk
        // call that passes the process check creates a new manager.
        val config = ResourceConfigBuilder()
            .setProject("pangle_reward")
            .setHost(host)
            .setTimeout(500).setVersion(LuckyCatSdk.SHORT_VERSION)
            .build()
        resourceManager = ResourceManager.create(LuckyCatConfigManager.getInstance().context, config)

        // The listener unregisters itself after running, so each registration triggers its update
        // check once.
        SettingsManager.whenSettingsReady(object : ActionCallback {
            override fun onAction() {
                if (SettingsManager.isH5DownloadInit) {
                    requestUpdate(PushChannel.INIT)
                }

                SettingsManager.removePendingListener(this)
            }
        })
    }

    fun updateResources(channel: PushChannel) {
        SettingsManager.whenSettingsReady(object : ActionCallback {
            override fun onAction() {
                if (SettingsManager.isH5DownloadInit) {
                    requestUpdate(channel)
                }

                SettingsManager.removePendingListener(this)
            }
        })
    }

    /**
     * Shared by the initial, pushed and polling updates; the channel only labels the logged
     * events.
     */
    private fun requestUpdate(channel: PushChannel) {
        // The timer is created only on the first call and reused afterwards; with syncIntervalTime
        // 300 the first poll runs after 300000 ms and then every 300000 ms. Poll runs call
        // requestUpdate directly, without the isH5DownloadInit check that the callers above make.
        if (pollTimer == null) {
            pollTimer = Timer()
            pollTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    requestUpdate(PushChannel.POLL)
                }
            }, (SettingsManager.syncIntervalTime * 1000).toLong(), (SettingsManager.syncIntervalTime * 1000).toLong())
        }
        // The three resource groups to update; interceptRequest searches the same group names.
        val ritList = ArrayList<String>()
        ritList.add("media")
        ritList.add("css")
        ritList.add("js")
        resourceManager?.let { manager ->
            val startJson = JSONObject()
            startJson.put("reason", channel.name)
            LuckyCatConfigManager.getInstance().logAppEvent("pangrowth_luckycat_res_update_start", startJson)
            // The callbacks only log: each event carries the channel name as reason, and the
            // download events add resource, version and size.
            manager.update(ritList, object : UpdateCallback {
                override fun onQueryFinish(result: QueryResult?) {
                    if (result != null) {
                        val json = JSONObject()
                        json.put("reason", channel.name)
                        json.put("code", result.code)
                        LuckyCatConfigManager.getInstance().logAppEvent("pangrowth_luckycat_res_update_finish", json)
                    }
                }

                override fun onDownloadStart(entity: ResourceEntity?) {
                    if (entity != null) {
                        val json = JSONObject()
                        json.put("reason", channel.name)
                        json.put("resource", entity.resource)
                        json.put("version", entity.version)
                        json.put("size", entity.size)
                        LuckyCatConfigManager.getInstance().logAppEvent("pangrowth_luckycat_res_download_start", json)
                    }
                }

                override fun onDownloadFinish(result: DownloadResult?) {
                    if (result != null) {
                        val json = JSONObject()
                        json.put("code", result.code)
                        json.put("reason", channel.name)
                        json.put("resource", result.entity.resource)
                        json.put("version", result.entity.version)
                        json.put("size", result.entity.size)
                        json.put("duration", result.duration)
                        LuckyCatConfigManager.getInstance().logAppEvent("pangrowth_luckycat_res_download_finish", json)
                    }
                }
            })
        }
    }

    fun interceptRequest(url: String): WebResourceResponse? {
        Logger.d(TAG, "lizard try intercept, url = $url")
        // Returning null lets the WebView load the URL from the network as usual.
        if (!SettingsManager.hasSettings() || !SettingsManager.isH5InterceptResource) {
            Logger.d(TAG, "disable lizard intercept, url = $url")
            return null
        }

        var response: WebResourceResponse? = null
        // The part of the URL after the marker path, e.g. a URL ending in
        // feoffline/open_fission_falcon_iso/luckycat/resource/js/app.js gives /js/app.js;
        // substringAfter returns the empty fallback when the marker is absent, and the result is
        // also empty when nothing follows it, so both cases skip interception.
        val extra = url.substringAfter("feoffline/open_fission_falcon_iso/luckycat/resource", "")
        if (extra.isEmpty()) {
            return null
        }

        // Matches the cached file whose path ends with the requested resource path
        val fileFilter = object : CacheFileFilter {
            override fun accept(item: CacheItem): Boolean {
                return item.cacheFile.absolutePath.endsWith(extra)
            }
        }

        val headerMap = HashMap<String, String>()
        // CORS headers let pages from other origins read the served file.
        headerMap["Access-Control-Allow-Origin"] = "*"
        headerMap["Access-Control-Allow-Headers"] = "Content-Type"

        // The extension picks the cache group and MIME type: css is served as utf-8, js with no
        // encoding, and anything else comes from the media group with a MIME type from
        // EventReporter.getMimeType.
        if (url.endsWith(".css")) {
            val caches = resourceManager?.findCache("css", fileFilter)
            // Only a single match is served; no match or several matches leave the response null.
            if (caches != null && caches.size == 1) {
                val cache = caches.first()
                if (cache != null) {
                    // A file that cannot be opened throws inside runCatching, leaving response
                    // null so the request goes to the network.
                    kotlin.runCatching {
                        response = WebResourceResponse(
                                "text/css",
                                "utf-8",
                                FileInputStream(cache.cacheFile))
                        response?.responseHeaders = headerMap
                    }
                }
            }

        } else if (url.endsWith(".js")) {
            val caches = resourceManager?.findCache("js", fileFilter)
            if (caches != null && caches.size == 1) {
                val cache = caches.first()
                if (cache != null) {
                    kotlin.runCatching {
                        response = WebResourceResponse(
                                "application/x-javascript",
                                "",
                                FileInputStream(cache.cacheFile))
                        response?.responseHeaders = headerMap
                    }
                }
            }

        } else {
            val caches = resourceManager?.findCache("media", fileFilter)
            if (caches != null && caches.size == 1) {
                val cache = caches.first()
                if (cache != null) {
                    kotlin.runCatching {
                        response = WebResourceResponse(
                                EventReporter.getMimeType(url),
                                "",
                                FileInputStream(cache.cacheFile))
                        response?.responseHeaders = headerMap
                    }
                }
            }
        }

        if (response != null) {
            Logger.d(TAG, "lizard found cache, mime: ${response?.mimeType} encoding: ${response?.encoding}, url: $url")
        } else {
            Logger.d(TAG, "lizard cache not found")
        }

        return response
    }

    /**
     * Streams the body of a GET into the caller's stream, which is left open for the caller; a
     * non-200 status or any exception returns false.
     */
    private fun downloadFile(url: String, outputStream: OutputStream): Boolean {
        try {
            val realURL = URL(url)
            val conn = realURL.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.useCaches = false
            val responseCode = conn.responseCode
            // Only exactly 200 counts as success; any other status, such as 204, falls through to
            // the failure log.
            if (responseCode == 200) {
                Logger.d(TAG, "lizard download success, code = ${conn.responseCode} url = $url")
                val bufferedInputStream = BufferedInputStream(conn.inputStream)
                // Copies in 2 KB chunks until read returns -1 at the end of the stream.
                val temp = ByteArray(2 * 1024)
                while (true) {
                    val len = bufferedInputStream.read(temp, 0, temp.size)
                    if (len == -1) {
                        break
                    }
                    outputStream.write(temp, 0, len)
                }
                CloseableUtils.close(bufferedInputStream)
                return true
            }
            Logger.d(TAG, "lizard download fail, code = ${conn.responseCode} url = $url")
        } catch (e: Exception) {
            return false
        }
        return false
    }
}
