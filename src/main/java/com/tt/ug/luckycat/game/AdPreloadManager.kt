/*
 * Preloads the express ad set up for sign-in, either at once or later on the main thread.
 * schedulePreload posts a PreloadTask to a Handler on the app context's main looper, and that task
 * calls preloadSignInAd with the same JSON. preloadSignInAd works through a chain of checks: the
 * ad setting for the current network, the settings and express_ad_preload_config objects, and the
 * sign-in flag and rit. Only when all of them pass does it ask the loader registered for that rit
 * to load the ad. The result reaches only the log.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.NetworkUtils
import org.json.JSONObject
import java.util.HashMap
import java.util.UUID

internal object AdPreloadManager {

    /**
     * Returns without scheduling when no context is configured. The delay is in milliseconds, so
     * 3000 runs the preload about three seconds later on the main thread.
     */
    fun schedulePreload(data: JSONObject, delay: Long) {
        val context = LuckyCatConfigManager.getInstance().context
        val looper = context?.mainLooper ?: return
        val h = Handler(looper)
        h.postDelayed( PreloadTask(data, delay), delay)
    }

    private class PreloadTask(private val data: JSONObject, private val delay: Long) : Runnable {
        override fun run() {
            preloadSignInAd(data)
        }
    }

    fun preloadSignInAd(data: JSONObject) {
        val context = LuckyCatConfigManager.getInstance().context
        val isWifi = NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.WIFI
        if (!SettingsManager.isExpressAdEnable(isWifi)) {
            Logger.e(TAG, "settings disable preload ad")
            return
        }
        val settings = data.optJSONObject("settings")
        if (settings == null) {
            Logger.e(TAG, "express ad settings empty")
            return
        }
        val adPreloadConfig = settings.optJSONObject("express_ad_preload_config")
        if (adPreloadConfig == null) {
            Logger.e(TAG, "express ad settings empty")
            return
        }
        // is_signin_preload defaults to true when absent, while a missing or empty signin_ad_rit
        // ends the preload without logging.
        val signInPreload = adPreloadConfig.optBoolean("is_signin_preload", true)
        val signInPreloadAdId = adPreloadConfig.optString("signin_ad_rit", "")
        if (!signInPreload || TextUtils.isEmpty(signInPreloadAdId)) {
            return
        }
        val adLoader = AdLoaderRegistry.getAdLoader(signInPreloadAdId)
        if (adLoader == null) {
            Logger.e(TAG, "ad_rit = null")
        } else {
            // Extra user data is copied first, so jf_req_id and media_did overwrite any keys of
            // the same name from it. jf_req_id is a fresh UUID for each preload.
            val userData = HashMap<String, String>()
            val jfReqId = UUID.randomUUID().toString()
            val extraUserData = LuckyCatConfigManager.getInstance().extraUserData
            if (extraUserData != null) {
                userData.putAll(extraUserData)
            }
            userData["jf_req_id"] = jfReqId
            userData["media_did"] = LuckyCatConfigManager.getInstance().deviceId

            adLoader.loadAdWithKey(
                AdKey(signInPreloadAdId, 500f, 0f),
                userData, true, AdPreloadCallback(signInPreloadAdId)
            )

        }
    }

    class AdPreloadCallback(private val signinAdRit: String) : AdPreloadListener {
        override fun onAdPreLoaded(hitcache: Boolean) {
            Logger.i(TAG, "express preload success $signinAdRit")
        }

        override fun onAdPreLoadFail(code: Int, msg: String?) {
            Logger.e(TAG, "preLoadNativeExpressAd error $code $msg")
        }
    }

    private const val TAG = "LuckyCatAdPreloadManager"
}
