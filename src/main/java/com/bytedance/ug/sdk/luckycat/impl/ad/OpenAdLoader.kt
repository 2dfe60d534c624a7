/*
 * Loads and shows ads from TTAdSdk in three ways: a full-screen video shown as soon as it loads, a
 * banner express ad whose rendered view goes back to an IBannerAdCallback, and a native express ad
 * held in a one-slot cache. The native path runs from loadAdWithKey, which fills expressAd, to
 * showAd, which renders from the cache or loads first. renderNativeExpressAdSelf then renders the
 * ad, empties the slot and starts a preload so the next showAd can hit the cache. Each native load
 * outcome is reported as an event, with the time from request to response.
 */
package com.bytedance.ug.sdk.luckycat.impl.ad

import android.app.Activity
import android.os.SystemClock
import android.support.annotation.Keep
import android.text.TextUtils
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.UIUtils
import com.tt.ug.luckycat.game.PageHost
import com.tt.ug.luckycat.game.AdKey
import com.tt.ug.luckycat.game.BaseAdLoader
import com.tt.ug.luckycat.game.AdPreloadListener
import com.tt.ug.luckycat.game.EventReporter2
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.ViewEventListener
import com.tt.ug.luckycat.game.WithdrawListener
import org.json.JSONArray
import org.json.JSONObject

class OpenAdLoader : BaseAdLoader() {

    companion object {
        const val TAG = "OpenRedRewardAd"
    }

    /**
     * Created once per loader from the application context held by LuckyCatConfigManager, not from
     * the Activity passed to each load call.
     */
    private val adNative: TTAdNative =
        TTAdSdk.getAdManager().createAdNative(LuckyCatConfigManager.getInstance().appContext)

    /**
     * One-slot cache for the native express ad. It is set only by a successful loadAdWithKey and
     * cleared by showAd on a miss and by renderNativeExpressAdSelf after rendering.
     */
    private var expressAd: TTNativeExpressAd? = null

    override fun loadAd(context: Activity, hostView: PageHost?, rit: String, userData: Map<String, String>, callback: WithdrawListener) {
        Logger.d(TAG, "loadInteractionAd start$rit")
        // An empty rit returns without calling the callback, so the caller gets neither success
        // nor failure.
        if (TextUtils.isEmpty(rit)) {
            Logger.e(TAG, "loadInteractionAd pre check error")
            return
        }

        // The uid and the extra map are combined by buildUserDataJson here; the native path builds
        // its user data differently.
        val adSlot = AdSlot.Builder()
            .setCodeId(rit)
            .setSupportDeepLink(true)
            .setAdLoadType(TTAdLoadType.LOAD)
            .setUserData(buildUserDataJson(LuckyCatConfigManager.getInstance().getUid(), userData))
            .build()

        adNative.loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, message: String?) {
                callback.onFailure(code, message ?: "")
                Logger.e(TAG, "loadScreenAd load onError$code $message")
            }

            override fun onFullScreenVideoAdLoad(ttFullScreenVideoAd: TTFullScreenVideoAd?) {
                Logger.d(TAG, "loadScreenAd onFullScreenVideoAdLoad")
                // The listener is attached before showFullScreenVideoAd runs. Only show and close
                // reach the callback; bar clicks, completion and skips are ignored.
                ttFullScreenVideoAd?.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                    override fun onAdShow() {
                        callback.onAdShow()
                    }

                    override fun onAdVideoBarClick() {
                    }

                    override fun onAdClose() {
                        callback.onAdClose()
                    }

                    override fun onVideoComplete() {
                    }

                    override fun onSkippedVideo() {
                    }

                })

                // If the host page's Activity is finishing, the loaded ad is dropped and reported
                // as failure -1 instead of shown. A null hostView skips this check.
                if (hostView != null && (hostView.getActivity()?.isFinishing == true)) {
                    callback.onFailure(-1, "Failed when luckycat main page closed.")
                    Logger.e(TAG, "Failed when luckycat main page closed.")
                    return
                }
                ttFullScreenVideoAd?.showFullScreenVideoAd(context)
                // Fires right after the show request, separately from callback.onAdShow, which
                // comes from the SDK when the ad appears.
                callback.onShowRequested()
            }

            override fun onFullScreenVideoCached() {
            }

            // Caching is only logged, because the ad is already shown in onFullScreenVideoAdLoad.
            override fun onFullScreenVideoCached(ttFullScreenVideoAd: TTFullScreenVideoAd?) {
                Logger.d(TAG, "loadScreenAd onFullScreenVideoCached")
            }

        })
    }

    override fun loadBanner(context: Activity, rit: String, userData: Map<String, String>, callback: IBannerAdCallback) {
        Logger.d(TAG, "loadBannerAd start" + rit)
        if (TextUtils.isEmpty(rit)) {
            Logger.e(TAG, "loadBannerAd pre check error")
            return
        }

        // The slot width is the screen width in dp, and the height is fixed at 15% of it. If
        // px2dip gives 360 for the screen, the slot asks for 360 by 54.
        val expressViewWidth = UIUtils.px2dip(UIUtils.getScreenWidth().toFloat()).toFloat()

        val adSlot = AdSlot.Builder()
            .setCodeId(rit)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(expressViewWidth, expressViewWidth * 0.15f)
            .setAdLoadType(TTAdLoadType.LOAD)
            .setUserData(buildUserDataJson(LuckyCatConfigManager.getInstance().getUid(), userData))
            .build()

        adNative.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                Logger.e(TAG, "loadBannerExpressAd onError$code $message")
                callback.onFail(code, message ?: "")
            }

            override fun onNativeExpressAdLoad(data: MutableList<TTNativeExpressAd>?) {
                Logger.d(TAG, "loadBannerExpressAd onNativeExpressAdLoad")
                // A null or empty list returns without calling the callback.
                if (data.isNullOrEmpty()) {
                    return
                }

                // Only the first ad is used, since the slot asks for one. The slide interval is 30
                // * 1000 = 30000 ms.
                val ad: TTNativeExpressAd = data[0]
                ad.setSlideIntervalTime(30 * 1000)
                ad.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
                    override fun onAdDismiss() {
                    }

                    override fun onAdClicked(view: View?, type: Int) {
                    }

                    override fun onAdShow(view: View?, type: Int) {
                    }

                    // Render failures reach the same onFail as load errors, with the SDK's msg and
                    // code reordered into the callback's (code, message).
                    override fun onRenderFail(view: View?, msg: String, code: Int) {
                        callback.onFail(code, msg)
                    }

                    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                        // A success with a null view is not reported to the callback.
                        if (view == null) {
                            return
                        }

                        Logger.d(TAG, "loadBannerExpressAd onRenderSuccess")
                        callback.onRenderSuccess(view)
                    }
                })

                bindDislike(ad, context, callback)

                // Both listeners are attached before render(), which leads to onRenderSuccess or
                // onRenderFail.
                ad.render()
            }
        })
    }

    /**
     * Any dislike selection calls onDislikeSelect; the chosen position and value are ignored, and
     * show and cancel do nothing.
     */
    private fun bindDislike(ad: TTNativeExpressAd, activity: Activity, callback: IBannerAdCallback) {
        ad.setDislikeCallback(activity,  object : TTAdDislike.DislikeInteractionCallback {
            override fun onShow() {
            }

            override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                callback.onDislikeSelect()
            }

            override fun onCancel() {

            }

        })
    }

    override fun loadAdWithKey(adKey: AdKey, userData: Map<String, String>, isPreload: Boolean, listener: AdPreloadListener) {
        // A filled slot counts as a cache hit: no request is made, and the event reports duration
        // 0 and code 0.
        if (expressAd != null) {
            listener.onAdPreLoaded(true)
            Logger.d(TAG, "preLoadNativeExpressAd ${adKey.codeId} hitCache true")
            reportLoadEvent(isPreload, true, adKey.codeId, 0, 0)
            return
        }
        Logger.d(TAG, "preLoadNativeExpressAd ${adKey.codeId} hitCache false, try to load new NativeExpressAd")

        // Unlike the other two loaders, no uid is passed; only the map goes through
        // userDataToJson. The width is adKey.width in dp minus 10, so 360 dp gives 350, and the
        // height is passed as 0.
        val adSlot = AdSlot.Builder()
            .setCodeId(adKey.codeId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setUserData(userDataToJson(userData))
            .setExpressViewAcceptedSize((UIUtils.px2dip(adKey.width) - 10).toFloat(), 0f)
            .setAdLoadType(TTAdLoadType.PRELOAD)
            .build()

        // Both callbacks report showTime - fetchTime as the duration. A request at 1000 ms
        // answered at 1450 ms reports 450.
        fetchTime = SystemClock.elapsedRealtime()
        adNative.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {

            @Keep
            override fun onError(code: Int, msg: String?) {
                listener.onAdPreLoadFail(code, msg)
                Logger.e(TAG, "loadNativeExpressAd onError $code $msg")

                showTime = SystemClock.elapsedRealtime()
                reportLoadEvent(isPreload, false, adKey.codeId, (showTime - fetchTime), code)
            }

            @Keep
            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                showTime = SystemClock.elapsedRealtime()
                // An empty result is reported as -1 and leaves the slot empty.
                if (ads.isNullOrEmpty()) {
                    listener.onAdPreLoadFail(-1, "Load ad return empty data.")
                    Logger.e(TAG, "loadNativeExpressAd onNativeExpressAdLoad data empty")
                    reportLoadEvent(isPreload, false, adKey.codeId, (showTime - fetchTime), -1)
                    return
                }

                // The slot is filled before the listener runs, which matters because showAd's
                // listener calls renderNativeExpressAdSelf, and that reads expressAd.
                expressAd = ads.first()
                listener.onAdPreLoaded(false)

                loadTime = SystemClock.elapsedRealtime()
                Logger.i(TAG, "loadNativeExpressAd onNativeExpressAdLoad success")
                reportLoadEvent(isPreload, false, adKey.codeId, (showTime - fetchTime), 0)
            }

        })
    }

    override fun showAd(activity: Activity, adKey: AdKey, userData: Map<String, String>, listener: ViewEventListener) {
        // The cached ad is used only when it is present and isValid() holds. Otherwise a
        // non-preload load runs first; on success the ad is rendered, and a load failure reaches
        // the view listener as a warning.
        if (expressAd != null && isValid()) {
            Logger.d(TAG, "renderNativeExpressAd ${adKey.codeId} hitCache true")
            renderNativeExpressAdSelf(adKey, userData, activity, listener)
        } else {
            Logger.d(TAG, "renderNativeExpressAd ${adKey.codeId} hitCache false")
            // Clearing the slot forces loadAdWithKey past its cache-hit branch. Otherwise a cached
            // ad that fails isValid() would count as a hit and be rendered anyway.
            expressAd = null
            loadAdWithKey(adKey, userData, false, object : AdPreloadListener {
                override fun onAdPreLoaded(hitCache: Boolean) {
                    renderNativeExpressAdSelf(adKey, userData, activity, listener)
                }

                override fun onAdPreLoadFail(code: Int, message: String?) {
                    listener.onWarning(code, message)
                }

            })
        }
    }

    /**
     * The local `it` keeps the ad, so its render callbacks still reach the listener after the slot
     * is cleared. If the slot is already empty, nothing is rendered but the preload still starts.
     */
    private fun renderNativeExpressAdSelf(adKey: AdKey, params: Map<String, String>, activity: Activity, listener: ViewEventListener) {
        expressAd?.let {
            setAdCallback(activity, it, listener)
            it.render()
        }
        // Emptying the slot before the preload makes that call request a new ad instead of
        // counting a hit. Its outcome is ignored here, but it is still reported with is_preload 1.
        expressAd = null
        // Preload the next ad so the cache is filled again
        loadAdWithKey(adKey, params, true, object : AdPreloadListener {
            override fun onAdPreLoaded(hitCache: Boolean) {

            }

            override fun onAdPreLoadFail(code: Int, message: String?) {
            }
        })
    }

    /**
     * Dislike selection maps to onDismiss, click to onComplete, and show to onShow. A render
     * failure maps to onError with the SDK code, and a successful render with a null view maps to
     * onError -2.
     */
    private fun setAdCallback(activity: Activity, ad: TTNativeExpressAd, listener: ViewEventListener) {
        ad.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback{
            @Keep
            override fun onShow(){

            }

            @Keep
            override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                listener.onDismiss()
            }

            @Keep
            override fun onCancel() {
            }
        })

        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener{
            @Keep
            override fun onAdClicked(view: View?, type: Int) {
                listener.onComplete()
            }

            @Keep
            override fun onAdShow(view: View?, type: Int) {
                listener.onShow()
            }

            @Keep
            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                listener.onError(code, "Ad view render failed. ${msg ?: ""}")
                Logger.e(TAG, "onRenderFail $code ${msg ?: ""}")
            }

            @Keep
            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                if (view != null) {
                    listener.bindView(view)
                    Logger.i(TAG, "onRenderSuccess")
                } else {
                    listener.onError(-2 , "Ad view is null on render success.")
                }
            }
        })
    }

    /**
     * Each entry becomes an object with name and value, so {"a":"1"} gives
     * [{"name":"a","value":"1"}]. An empty map gives "[]", a missing value becomes "", and an
     * exception leaves the result "".
     */
    private fun userDataToJson(userData: Map<String, String>): String {
        var json = ""
        try {
            val jsonArray = JSONArray()
            for(key in userData.keys) {
                val item = JSONObject()
                item.put("name",key)
                item.put("value",userData[key]  ?: "")
                jsonArray.put(item)
            }
            json = jsonArray.toString()
        }catch (e: Exception){
            e.printStackTrace()
        }
        return json
    }

    /**
     * Only checks that the slot is filled, not isValid(), so this can be true while showAd would
     * still load a new ad.
     */
    override fun isReady(): Boolean {
        return expressAd != null
    }

    /**
     * The booleans are sent as 1 or 0. A cache hit during preload reports hit_cache 1, is_preload
     * 1, duration 0 and code 0.
     */
    private fun reportLoadEvent(isPreload: Boolean, hitCache: Boolean, rit: String, duration: Long, code: Int) {
        EventReporter2.reportEvent("pangrowth_luckycat_express_ad_load",
                "rit" to rit,
                "duration" to duration,
                "code" to code,
                "hit_cache" to if (hitCache) 1 else 0,
                "is_preload" to if (isPreload) 1 else 0)
    }
}
