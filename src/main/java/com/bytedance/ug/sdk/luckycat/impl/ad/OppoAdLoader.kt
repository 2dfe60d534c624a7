/*
 * Loads and shows a full-screen video ad and a banner express ad through one native ad client,
 * passing SDK events on to the caller's listener. Each load method builds a VfSlot from the slot
 * id and a user-data JSON made from the configured uid and the caller's map. It then starts an
 * asynchronous load and reacts in the SDK callbacks. On load, the video is shown unless the host
 * activity is finishing. For the banner, the first ad gets interaction and dislike listeners and
 * is then rendered. Key-based preload and showAd are not supported and report -2, and isReady
 * returns false.
 */
package com.bytedance.ug.sdk.luckycat.impl.ad

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.bykv.vk.openvk.TTAdLoadType
import com.bykv.vk.openvk.TTFullVideoObject
import com.bykv.vk.openvk.TTNtExpressObject
import com.bykv.vk.openvk.TTVfDislike
import com.bykv.vk.openvk.TTVfNative
import com.bykv.vk.openvk.TTVfSdk
import com.bykv.vk.openvk.VfSlot
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.UIUtils
import com.tt.ug.luckycat.game.PageHost
import com.tt.ug.luckycat.game.AdKey
import com.tt.ug.luckycat.game.AdPreloadListener
import com.tt.ug.luckycat.game.BaseAdLoader
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.ViewEventListener
import com.tt.ug.luckycat.game.WithdrawListener

/**
 * @ClassName OppoAdLoader
 * @Description Oppo广告加载器（全屏视频、Banner）
 */
class OppoAdLoader : BaseAdLoader() {
    /**
     * One native client is created per loader from the application context when the loader is
     * constructed, and both load paths share it.
     */
    private val vfNative: TTVfNative = TTVfSdk.getVfManager().createVfNative(LuckyCatConfigManager.getInstance().appContext)

    /**
     * Results reach the caller only through callback, from inside the SDK listener; this method
     * returns before the ad has loaded.
     */
    override fun loadAd(context: Activity, hostView: PageHost?, rit: String, userData: Map<String, String>, callback: WithdrawListener) {
        Logger.d(TAG, "loadInteractionAd start$rit")
        // An empty rit stops here after a log line, before any request is made.
        if (TextUtils.isEmpty(rit)) {
            Logger.e(TAG, "loadInteractionAd pre check error")
            return
        }
        // The user data is the caller's map combined with the current uid by buildUserDataJson and
        // is sent along with the load request.
        val slot = VfSlot.Builder()
                .setCodeId(rit)
                .setSupportDeepLink(true)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setUserData(buildUserDataJson(LuckyCatConfigManager.getInstance().uid, userData))
                .build()
        vfNative.loadFullVideoVs(slot, object : TTVfNative.FullScreenVideoAdListener {
            override fun onFullVideoVsLoad(ads: TTFullVideoObject?) {
                Logger.d(TAG, "loadScreenAd onFullVideoVsLoad")
                ads?.apply {
                    // The interaction listener is attached before the show call so that onShow and
                    // onClose are forwarded; bar clicks, completion and skips are ignored.
                    setFullScreenVideoAdInteractionListener(object : TTFullVideoObject.FullVideoVsInteractionListener {
                        override fun onShow() {
                            // onAdShow tells the caller the ad is on screen, onAdClose that it
                            // closed.
                            callback.onAdShow()
                        }

                        override fun onVideoBarClick() {}

                        override fun onClose() {
                            callback.onAdClose()
                        }

                        override fun onVideoComplete() {}

                        override fun onSkippedVideo() {}
                    })
                }
                // Do not show the ad when the host page has already been closed
                hostView?.getActivity()?.let {
                    // A finishing host activity turns the load into onFailure(-1) and skips the
                    // show. With no host view or activity the check is passed over, and the ad is
                    // shown on context.
                    if (it.isFinishing) {
                        callback.onFailure(-1, "oppo: Failed when luckycat main page closed.")
                        Logger.e("OpenRedRewardAd", "oppo: Failed when luckycat main page closed.")
                        return
                    }
                }
                // A null ads object still reaches onShowRequested here, so the listener reports
                // success even when nothing is shown.
                ads?.showFullVideoVs(context)
                callback.onShowRequested()
            }

            // Both cached overloads only log, because showing already happens in
            // onFullVideoVsLoad.
            override fun onFullVideoCached() {
            }

            override fun onFullVideoCached(ads: TTFullVideoObject?) {
                Logger.d(TAG, "loadScreenAd onFullVideoCached")
            }

            // Load errors keep the SDK's own code, unlike the -1 used for a closed host page; a
            // null message becomes an empty string.
            override fun onError(code: Int, message: String?) {
                callback.onFailure(code, message ?: "")
                Logger.e(TAG, "loadScreenAd load onError" + code + ' ' + message)
            }
        })
    }

    /**
     * Follows the same flow as loadAd, but results go to IBannerAdCallback as a rendered view, a
     * failure or a dislike choice.
     */
    override fun loadBanner(context: Activity, rit: String, userData: Map<String, String>, callback: IBannerAdCallback) {
        Logger.d(TAG, "loadBannerAd start$rit")
        if (TextUtils.isEmpty(rit)) {
            Logger.e(TAG, "loadBannerAd pre check error")
            return
        }
        val screenWidth = UIUtils.getScreenWidth()
        // The banner width is the full screen width converted to dp, and its height is 15% of
        // that. For example, if px2dip yields 360, the requested size is 360 by 54.
        val expressWidth = UIUtils.px2dip(screenWidth.toFloat()).toFloat()
        val slot = VfSlot.Builder()
                .setCodeId(rit)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressWidth, expressWidth * 0.15f)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setUserData(buildUserDataJson(LuckyCatConfigManager.getInstance().uid, userData))
                .build()
        vfNative.loadBnExpressVb(slot, object : TTVfNative.NtExpressVfListener {
            override fun onNtExpressVnLoad(ads: MutableList<TTNtExpressObject>?) {
                Logger.d(TAG, "loadBnExpressVb onNtExpressVnLoad")
                ads?.apply {
                    // Only the first ad is used. An empty or null list ends here with no callback.
                    if (this.isNotEmpty()) {
                        val first = this[0]
                        // The value passed is 30 * 1000 = 30000.
                        first.setSlideIntervalTime(30 * 1000)
                        first.setExpressInteractionListener(object : TTNtExpressObject.NtInteractionListener {
                            override fun onClicked(view: View?, type: Int) {
                            }

                            override fun onShow(view: View?, type: Int) {
                            }

                            // A render failure reports through the same onFail used for load
                            // errors, so the caller cannot tell the two apart by method.
                            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                                callback.onFail(code, msg ?: "")
                            }

                            override fun onDismiss() {
                            }

                            // The rendered view is passed on only when it is non-null, and the
                            // caller decides where to place it.
                            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                                view?.let {
                                    Logger.d(TAG, "loadBnExpressVb onNtExpressVnLoad")
                                    callback.onRenderSuccess(it)
                                }
                            }
                        })
                        // The dislike callback and the interaction listener are set before
                        // render() so they are in place when render results arrive.
                        bindDislike(first, context, callback)
                        first.render()
                    }
                }
            }

            override fun onError(code: Int, message: String?) {
                Logger.e(TAG, "loadBnExpressVb onError$code $message")
                callback.onFail(code, message ?: "")
            }
        })
    }

    private fun bindDislike(expressObject: TTNtExpressObject, activity: Activity, callback: IBannerAdCallback) {
        expressObject.setDislikeCallback(activity, object : TTVfDislike.DislikeInteractionCallback {
            override fun onShow() {}

            // Any dislike choice maps to onDislikeSelect, whatever its position, value or enforce
            // flag; a cancel does nothing.
            override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                callback.onDislikeSelect()
            }

            override fun onCancel() {}
        })
    }

    /**
     * Key-based loading fails at once with -2, called synchronously on the caller's thread.
     */
    override fun loadAdWithKey(adKey: AdKey, userData: Map<String, String>, preload: Boolean, listener: AdPreloadListener) {
        listener.onAdPreLoadFail(-2, "oppo not support")
    }

    /**
     * Reported through onWarning rather than as a failure, again with code -2.
     */
    override fun showAd(activity: Activity, adKey: AdKey, userData: Map<String, String>, listener: ViewEventListener) {
        listener.onWarning(-2, "oppo not support")
    }

    /**
     * Always false, in line with key-based preload not being supported.
     */
    override fun isReady(): Boolean {
        return false
    }

    companion object {
        const val TAG = "OppoAdLoader"
    }
}
