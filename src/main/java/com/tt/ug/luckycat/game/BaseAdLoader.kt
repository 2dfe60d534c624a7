/*
 * Defines the base class that ad loaders extend. The load and show hooks (loadAd, loadBanner,
 * loadAdWithKey, showAd) have empty bodies, and isReady always returns true, so a subclass only
 * does work where it overrides. Two helpers are provided. isValid treats a fetched ad as fresh for
 * one hour after fetchTime, and buildUserDataJson turns a user id and extra pairs into a JSON
 * array of name/value objects.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.os.SystemClock
import android.text.format.DateUtils
import com.bytedance.ug.sdk.luckycat.impl.ad.IBannerAdCallback
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONArray
import org.json.JSONObject

abstract class BaseAdLoader {
    /**
     * isValid compares this against SystemClock.elapsedRealtime, so it must be recorded on that
     * clock; left at 0, isValid is true only during the first hour after boot.
     */
    var fetchTime: Long = 0
    var loadTime: Long = 0
    var showTime: Long = 0

    open fun loadAd(
        context: Activity,
        pageHost: PageHost?,
        rit: String,
        userData: Map<String, String>,
        callback: WithdrawListener
    ) {
    }

    open fun loadBanner(
        context: Activity,
        rit: String,
        userData: Map<String, String>,
        callback: IBannerAdCallback
    ) {
    }

    open fun isReady(): Boolean {
        return true
    }

    fun isValid(): Boolean {
        // valid for one hour after fetchTime
        val after = SystemClock.elapsedRealtime() - fetchTime
        Logger.d("IAdLoader", "check valid, expire after" + after + "ms")
        // Strict comparison with 3,600,000 ms: fetched at 10,000 and checked at 3,610,000 gives
        // after = 3,600,000, which is invalid.
        return after < DateUtils.HOUR_IN_MILLIS
    }

    open fun buildUserDataJson(externalUid: Long, extra: Map<String, String>): String {
        var data = ""
        try {
            val userData = JSONArray()
            val externalUidJson = JSONObject()

            if (externalUid > 0) {
                externalUidJson.put("name", "external_uid")
                externalUidJson.put("value", externalUid.toString())
            }
            userData.put(externalUidJson)

            val keys: Set<String> = extra.keys
            for (key in keys) {
                val json = JSONObject()
                json.put("name", key)
                json.put("value", extra[key])
                userData.put(json)
            }
            data = userData.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }

    open fun loadAdWithKey(
        adKey: AdKey,
        userData: Map<String, String>,
        realtime: Boolean,
        listener: AdPreloadListener
    ) {
    }

    open fun showAd(
        activity: Activity,
        adKey: AdKey,
        userData: Map<String, String>,
        listener: ViewEventListener
    ) {
    }

}
