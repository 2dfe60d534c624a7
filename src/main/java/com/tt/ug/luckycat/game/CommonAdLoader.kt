/*
 * Starts screen, banner and reward-video ads, and turns reward-video callbacks into StatusListener
 * calls. Screen and banner requests go to a loader looked up by rit in AdLoaderRegistry. Their
 * extra params hold the user data, a fresh request id and the device id. Task-based reward videos
 * send a request event first. On a grant (result code 2) they fetch the task reward through
 * RewardManager, whose converter posts the parsed result to the main thread before the toast,
 * result event and wallet refresh follow. Both callback adapters remember whether a grant
 * happened, so a later failure is not forwarded and the close call carries that flag.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.api.model.MoneyType
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney
import com.bytedance.ug.sdk.luckycat.api.model.ToastContent
import com.bytedance.ug.sdk.luckycat.api.service.IWalletService
import com.bytedance.ug.sdk.luckycat.api.utils.ServiceManager
import com.bytedance.ug.sdk.luckycat.impl.ad.IBannerAdCallback
import com.bytedance.ug.sdk.luckycat.utils.ContextUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.UUID

object CommonAdLoader {

    private const val TAG = "CommonAdLoader"
    /**
     * Bound to the main looper, so runnables posted by dispatchTaskResult run on the UI thread,
     * whatever thread parsed the reward response.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun startScreenAd(activity: Activity,
                      pageHost: PageHost?,
                      adRit: String,
                      callback: WithdrawListener) {
        Logger.d(TAG, "startScreenAd")
        // An empty rit returns without calling the listener at all.
        if (TextUtils.isEmpty(adRit)) {
            Logger.e(TAG, "context == null or rit id empty")
            return
        }
        // This is null when no loader is registered for this rit, and the ?. call below then drops
        // the request without notifying the callback.
        val adLoader = AdLoaderRegistry.getAdLoader(adRit)
        // Extra user data is copied in first, so the request id and device id keys replace any
        // entries of the same name from it.
        val extraParams = UUID.randomUUID().toString().let {
            HashMap<String, String>().apply {
                LuckyCatConfigManager.getInstance().extraUserData?.let { putAll(it) }
                // 增加 req id
                put("jf_req_id", it)
                // 增加 did
                put("media_did", LuckyCatConfigManager.getInstance().deviceId)
            }
        }
        adLoader?.loadAd(activity, pageHost, adRit, extraParams, callback)
    }

    fun startBannerAd(activity: Activity,
                      adRit: String,
                      callback: IBannerAdCallback) {
        Logger.d(TAG, "startBannerAd")
        if (TextUtils.isEmpty(adRit)) {
            Logger.e(TAG, "context == null or rit id empty")
            return
        }
        // Built the same way as for screen ads, and each call gets its own random request id.
        val adLoader = AdLoaderRegistry.getAdLoader(adRit)
        val extraParams = UUID.randomUUID().toString().let {
            HashMap<String, String>().apply {
                LuckyCatConfigManager.getInstance().extraUserData?.let { putAll(it) }
                // 增加 req id
                put("jf_req_id", it)
                // 增加 did
                put("media_did", LuckyCatConfigManager.getInstance().deviceId)
            }
        }
        adLoader?.loadBanner(activity, adRit, extraParams, callback)
    }

    fun startExcitingVideoAd(context: Context?,
                             adRequest: ExcitingVideoAdRequest,
                             callback: StatusListener) {
        Logger.d(TAG, "startExcitingVideoAd $adRequest")
        // A context with no activity behind it is reported through onError with code 80000 and sdk
        // code 0, and the ad is not started.
        if (context == null || ContextUtils.getActivity(context) == null) {
            callback.onError(80000, "activity null before show", 0)
            return
        }
        // The check above finds an activity behind the context, and that activity is used here.
        val activity = ContextUtils.getActivity(context)!!
        // The adapter only forwards callbacks, so this path sends no reward request and no task
        // event.
        LuckyCatConfigManager.getInstance()
                .startRewardVideoAd(activity,
                        adRequest.rit,
                        adRequest.extra,
                        adRequest.enterFrom,
                        RewardCallbackAdapter(callback))
    }

    fun startExcitingVideoAdWithTask(context: Context?,
                                     adRequest: ExcitingVideoAdRequest,
                                     adTaskKey: String,
                                     taskExtra: Map<String, String>?,
                                     skipAwardAgain: Boolean,
                                     callback: StatusListener) {

        Logger.d(TAG, "startExcitingVideoAd $adRequest $adTaskKey, $taskExtra, $skipAwardAgain")
        if (context == null || ContextUtils.getActivity(context) == null) {
            callback.onError(80000, "activity null before show", 0)
            return
        }
        // The request event is sent before the ad starts, so it is logged even if the ad later
        // fails; the matching result event comes only from the reward request below.
        reportTaskDoneRequest(adTaskKey)
        val activity = ContextUtils.getActivity(context)!!
        LuckyCatConfigManager.getInstance().startRewardVideoAd(activity,
                adRequest.rit,
                adRequest.extra,
                adRequest.enterFrom,
                ExcitingRewardCallback(callback, skipAwardAgain, adTaskKey, taskExtra, adRequest))
    }

    /**
     * Per-ad callback for task videos: result code 2 means a grant and 7 means the ad closed; any
     * other code is ignored.
     */
    private class ExcitingRewardCallback(val callback: StatusListener,
                                         val skipAwardAgain: Boolean,
                                         val adTaskKey: String,
                                         val taskExtra: Map<String, String>?,
                                         val adRequest: ExcitingVideoAdRequest) :
            IRewardVideoAdCallback {

        /**
         * Volatile so a write made on one callback thread is seen by a read on another; it is set
         * on the first grant and never reset.
         */
        @Volatile
        private var rewarded = false

        override fun onRewardSuccess(rewardData: RewardData) {
            Logger.d(TAG, "onRewardSuccess $rewardData")
            if (rewardData.resultCode == 2) {
                rewarded = true
                // Fires for every grant, repeat grants included, before any reward request is
                // made.
                callback.onRewarded(rewardData.isAwardAgain)
                // When the caller opts out of repeat awards, a repeat grant is still signalled
                // through onRewarded but no reward request or task result event is sent.
                if (rewardData.isAwardAgain && skipAwardAgain) {
                    return
                }
                // The request carries the task key, the ad extra, the repeat flag and the task
                // extra; RewardDataConverter parses the response and also posts the task result to
                // the main thread.
                RewardManager.getReward(GetRewardRequest(adTaskKey, adRequest.extra,
                        rewardData.isAwardAgain,
                        taskExtra),
                        RewardDataConverter(),
                        object : ResultCallback3<ToastContent?> {
                            override fun onSuccess(data: ToastContent?) {
                                Logger.d(TAG, "getReward success $data")
                                data?.let {
                                    LuckyCatConfigManager.getInstance().showLuckyCatToast(LuckyCatConfigManager.getInstance().application, it)
                                }
                                // Code 0 marks success in the result event, while the failure
                                // branch reports the server code instead.
                                reportTaskDoneResult(adTaskKey, 0)
                                callback.onTaskRewardSuccess(rewardData.isAwardAgain)
                                // The wallet refresh runs only after a successful reward, once the
                                // listener has been told.
                                val walletService = ServiceManager.getInstance().getService(IWalletService::class.java) as IWalletService
                                walletService.notifyUpdateWallet()
                            }
                            override fun onFail(code: Int, message: String?) {
                                Logger.d(TAG, "getReward fail $code $message")
                                LuckyCatConfigManager.getInstance().showToast(LuckyCatConfigManager.getInstance().application, message)
                                reportTaskDoneResult(adTaskKey, code)
                                callback.onTaskRewardFail(rewardData.isAwardAgain)
                            }
                        })
            } else if (rewardData.resultCode == 7) {
                // The close reports whether any grant came earlier: for example, a close after a
                // code-2 callback gives onAdClosed(true), and a close without one gives
                // onAdClosed(false).
                callback.onAdClosed(rewarded)
            }
        }

        override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
            Logger.d(TAG, "onRewardFail $errorCode $errorMsg, $sdkErrorCode")
            // 看过了广告的状态不转发onError
            if (!rewarded) {
                callback.onError(errorCode, errorMsg, sdkErrorCode)
            }
        }

        /**
         * The task result is dispatched first, then the toast content is returned to the reward
         * callback's onSuccess.
         */
        class RewardDataConverter : RewardConverter<ToastContent?> {
            override fun parse(data: JSONObject): ToastContent? {
                dispatchTaskResult(data)
                return RewardParser.parseToastContent(data)
            }
        }
    }

    /**
     * Forwarder for reward videos without a task; it handles grant and close like
     * ExcitingRewardCallback but makes no reward request.
     */
    private class RewardCallbackAdapter(val callback: StatusListener) :
            IRewardVideoAdCallback {

        @Volatile
        private var rewarded = false

        override fun onRewardSuccess(rewardData: RewardData) {
            Logger.d(TAG, "onRewardSuccess $rewardData")
            if (rewardData.resultCode == 2) {
                rewarded = true
                callback.onRewarded(rewardData.isAwardAgain)
            } else if (rewardData.resultCode == 7) {
                callback.onAdClosed(rewarded)
            }
        }

        override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
            Logger.d(TAG, "onRewardFail $errorCode $errorMsg $sdkErrorCode ")
            // 看过了广告的状态不转发onError
            if (!rewarded) {
                callback.onError(errorCode, errorMsg, sdkErrorCode)
            }
        }
    }

    private fun dispatchTaskResult(rewardResult: JSONObject) {
        // 在主线程分发奖励结果
        val resultCode = RewardParser.parseReturnValue(rewardResult)
        // biz_extra is an optional JSON string, and a missing, empty or malformed value leaves
        // extra null instead of failing the parse.
        val bizExtra = rewardResult.optString("biz_extra")
        var extra: JSONObject? = null
        try {
            if (!TextUtils.isEmpty(bizExtra)) {
                extra = JSONObject(bizExtra)
            }
        } catch (ignore: JSONException) {}
        // The reporter runs later on the main thread, after parse has already returned its toast
        // content.
        mainHandler.post(ResultReporter(resultCode, extra))
    }

    private class ResultReporter(val code: Int, val extra: JSONObject?) : Runnable {
        override fun run() {
            // A non-zero code is forwarded as a CPM value with the extra; zero is treated as no
            // data and reported as error 90002.
            if (code != 0) {
                LuckyCatSdk.getInstance().onCpmGet(code, extra)
            } else {
                LuckyCatSdk.getInstance().onCpmError(90002, "data empty")
            }
        }
    }

    /**
     * Null or empty input defaults to GOLD; "score" and "gold" map to GOLD, "rmb" and "cash" map
     * to RMB, and any other text gives null.
     */
    fun parseMoneyType(rewardType: String?): MoneyType? {
        if (TextUtils.isEmpty(rewardType)) {
            return MoneyType.GOLD
        }
        return when (rewardType) {
            "score", "gold" -> {
                MoneyType.GOLD
            }
            "rmb", "cash" -> {
                MoneyType.RMB
            }
            else -> {
                null
            }
        }
    }

    fun parseRewardMoney(data: JSONObject): RewardMoney {
        // A missing reward object or amount gives 0, and a missing type becomes an empty string
        // and so GOLD; for example, {"reward":{"reward_amount":5}} yields 5 GOLD.
        val amount = data.optJSONObject("reward")?.optInt("reward_amount", 0) ?: 0
        val moneyType = parseMoneyType(data.optJSONObject("reward")?.optString("reward_type") ?: "")
        return RewardMoney().also {
            it.moneyType = moneyType
            it.amount = amount
            // rawData keeps the full input JSON text, not just the reward object.
            it.rawData = data.toString()
        }
    }

    private fun reportTaskDoneRequest(adTaskKey: String) {
        // Both task events carry the task key as task_name, so a request can be matched with its
        // result.
        EventReporter2.reportEvent("inspire_ad_task_done_request",
                Pair("task_name", adTaskKey))
    }

    private fun reportTaskDoneResult(adTaskKey: String, code: Int) {
        EventReporter2.reportEvent("inspire_ad_task_done_result",
                Pair("task_name", adTaskKey),
                Pair("code", code))
    }

    /**
     * rit selects the ad slot, extra goes to both the ad start and the reward request, and
     * enterFrom goes only to the ad start.
     */
    data class ExcitingVideoAdRequest(val rit: String, val extra: JSONObject, val enterFrom: String)
}
