/*
 * Gates and starts two kinds of ads, a full-screen ad and a banner, for callers that pass their
 * own result callback. Each load method runs a chain of checks in order: the enable switch, then
 * the slot id from RitMapStore, and for the screen ad also a probability draw and the remaining
 * quota. The first failed check is reported through the callback with one of the negative CODE_
 * constants. Loads that pass go to CommonAdLoader with a wrapping callback that forwards events
 * and reports load timing to EventReporter.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import com.bytedance.ug.sdk.luckycat.impl.ad.IBannerAdCallback
import com.bytedance.ug.sdk.luckycat.utils.Logger
import kotlin.random.Random

object AdManager {

    /**
     * Set on entry and cleared on every return path; a second call made while it is true returns
     * without touching its callback at all.
     */
    private var screenLoading = false
    private var bannerLoading = false

    /**
     * Error codes for the callers' onError/onFail; CODE_NOT_HIT covers an out-of-range
     * probability, an exhausted quota and a missed draw alike.
     */
    const val CODE_CLOSED = -1
    const val CODE_NO_RIT = -2
    const val CODE_NOT_HIT = -3
    const val CODE_AD_ERROR = -4
    const val CODE_INTERCEPTED = -5

    fun loadScreenAd(activity: Activity, host: PageHost?, callback: PushListener, rid: String?) {
        if (screenLoading) {
            return
        }
        screenLoading = true
        if (!SettingsManager.isScreenAdEnabled) {
            callback.onError(CODE_CLOSED, "close")
            screenLoading = false
            return
        }
        var screenRIT = RitMapStore.getRitId(RitMapStore.TASK_KEY_SCREEN)
        if (TextUtils.isEmpty(screenRIT)) {
            callback.onError(CODE_NO_RIT, "no rit")
            screenLoading = false
            return
        }

        val probability = ScreenAdQuota.getScreenShowProbability()
        val currentAmount = ScreenAdQuota.getCurrentAmount()
        Logger.i("LuckyCatAdManager", "probability $probability, amount $currentAmount")

        // The probability is a percentage, so anything outside 0..100 is rejected before the draw.
        if (probability <0 || probability > 100) {
            callback.onError(CODE_NOT_HIT, "probability error $probability")
            screenLoading = false
            return
        }

        if (currentAmount <= 0) {
            callback.onError(CODE_NOT_HIT, "amount is full")
            screenLoading = false
            return
        }

        // nextInt(1, 100) yields 1..99, so 0 never shows and 100 always shows; with probability 30
        // the ad shows on draws 1 to 30, which is 30 of 99 values.
        val showAd = Random.nextInt(1, 100) <= probability
        if (!showAd) {
            callback.onError(CODE_NOT_HIT, "not hit")
            screenLoading = false
            return
        }

        // Reported before the host app can veto the ad; the result event follows only when it does
        // veto.
        EventReporter.reportAdIntercept(rid?:"")

        if (LuckyCatConfigManager.getInstance().commonAdConfig.onInterceptScreenAd()) {
            screenLoading = false
            callback.onError(CODE_INTERCEPTED, "onInterceptScreenAd true")
            EventReporter.reportAdInterceptResult(rid?:"")
            return
        }

        // The "switch_app" flag replaces the configured slot with a fixed one
        if (LuckyCatConfigManager.getInstance().debugSettings?.get("switch_app") == true) {
            screenRIT = "<screen_rit_id>"
        }

        val start = SystemClock.elapsedRealtime()

        EventReporter.reportAdLoad(rid?:"", EventReporter.TYPE_SCREEN)
        CommonAdLoader.startScreenAd(activity, host, screenRIT, object: WithdrawListener {

            override fun onShowRequested() {
                callback.onShowRequested()
                // The quota is spent when the show is requested, not when onAdShow fires, so a
                // requested ad that never displays still counts.
                ScreenAdQuota.decrementCurrentAmount()

                EventReporter.reportAdLoadResult(rid, true, SystemClock.elapsedRealtime() - start, EventReporter.TYPE_SCREEN)
            }

            override fun onFailure(code: Int, msg: String) {
                // The caller sees CODE_AD_ERROR, with the loader's code and message joined into
                // the text without a separator.
                callback.onError(CODE_AD_ERROR, "$code$msg")
            }

            override fun onAdShow() {
                callback.onShow()
                Logger.i("LuckyCatAdManager", "onAdShow")
            }

            override fun onAdClose() {
                callback.onClose()
                Logger.i("LuckyCatAdManager", "onAdClose")
            }
        })

        // Cleared once startScreenAd returns, so the flag blocks overlapping calls only until
        // then, not until any listener callback fires.
        screenLoading = false
    }

    /**
     * Same gating as the screen ad minus the probability and quota checks; here loader failures
     * pass through with the loader's own code.
     */
    fun loadBannerAd(activity: Activity, callback: IBannerAdCallback, rid: String?) {
        if (bannerLoading) {
            return
        }
        bannerLoading = true
        if (!SettingsManager.isBannerAdEnabled) {
            callback.onFail(CODE_CLOSED, "close")
            bannerLoading = false
            return
        }
        var bannerRIT = RitMapStore.getRitId(RitMapStore.TASK_KEY_BANNER)
        if (TextUtils.isEmpty(bannerRIT)) {
            callback.onFail(CODE_NO_RIT, "no rit")
            bannerLoading = false
            return
        }

        // The "switch_app" flag replaces the configured slot with a fixed one
        if (LuckyCatConfigManager.getInstance().debugSettings?.get("switch_app") == true) {
            bannerRIT = "<banner_rit_id>"
        }

        val start = SystemClock.elapsedRealtime()

        EventReporter.reportAdLoad(rid?:"", EventReporter.TYPE_BANNER)
        CommonAdLoader.startBannerAd(activity, bannerRIT, object : IBannerAdCallback {

            override fun onRenderSuccess(view: View) {
                callback.onRenderSuccess(view)

                EventReporter.reportAdLoadResult(rid, true, SystemClock.elapsedRealtime() - start, EventReporter.TYPE_BANNER)
            }

            override fun onFail(code: Int, msg: String) {
                callback.onFail(code, msg)
            }

            override fun onDislikeSelect() {
                callback.onDislikeSelect()
            }
        })
        bannerLoading = false
    }
}
