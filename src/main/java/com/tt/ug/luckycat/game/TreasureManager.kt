/*
 * Runs the client side of the treasure task. checkRewardTreasure fetches the detail endpoint and
 * turns cur_time and next_time into a CheckRewardResult whose action is an intent URI.
 * goRewardTreasure later parses such a URI and, when it carries ad parameters, shows a reward
 * video first. A granted ad reward leads to a plain detail request; a missing, failed or ungranted
 * reward claims the task through TreasureTaskApi. Either way the times reach the
 * IGoRewardCallback, and a do_task_done event is logged when the model's rewardNo is 0.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONObject
import java.lang.ref.WeakReference

object TreasureManager {
    const val TAG = "TreasureManager"

    /**
     * Used after an ad reward was granted; always passes a null handler to onSuccess.
     */
    private class DetailRequestCallback(private val callback: IGoRewardCallback) : TreasureTaskCallback {
        override fun onSuccess(detail: TreasureDetail, model: CommonDoneModel) {
            val params = JSONObject()
            params.put("cur_time", detail.curTime)
            params.put("next_time", detail.nextTime)
            callback.onSuccess(params, null)
            // Only rewardNo 0 counts as a completed task for the do_task_done event.
            if (model.rewardNo == 0) {
                val data = JSONObject()
                data.put("task_name", "treasure_task")
                data.put("source", "client")
                LuckyCatConfigManager.getInstance().logAppEvent("do_task_done", data)
            }
            Logger.d(TAG, "requestTreasureDetail success")
        }

        override fun onError(errorCode: Int, errorMsg: String) {
            callback.onFail(errorCode, errorMsg)
            Logger.e(TAG, "requestTreasureDetail fail $errorCode $errorMsg")
        }
    }

    private class CheckRewardRequestCallback(private val callback: ICheckRewardCallback,
                                             private val taskKey: String) : IRequestNetworkCallback {
        /**
         * On success the payload is first handed to NetworkTimeSync, before any field is read.
         */
        override fun onSuccess(data: JSONObject) {
            NetworkTimeSync.getInstance().updatePayload(data)

            val curTime = data.optLong("cur_time")
            val nextTime = data.optLong("next_time")
            // The action always uses task_key=treasure; the constructor's taskKey only goes into
            // CheckRewardResult.
            val action = StringBuilder("intent://get_reward?task_key=")
            action.append("treasure")
            val treasureDetail = data.optJSONObject("treasure_detail")
            if (treasureDetail != null && treasureDetail.optBoolean("is_ad", false)) {
                treasureDetail.optJSONObject("ad")?.let {
                    val rit = it.optInt("rit", 0)
                    val taskKey = it.optString("ad_task_key")
                    // goRewardTreasure only checks that is_ad is non-empty, so the value 0 still
                    // enables the ad path there.
                    action.append("&is_ad=0")
                        .append("&ad_task_key=$taskKey")
                        .append("&rit=$rit")
                }
            }

            // Both times must be positive, since optLong gives 0 for missing keys. The status is 1
            // when nextTime is after curTime and 0 otherwise: cur 100 and next 160 give 1, while
            // cur 200 and next 160 give 0.
            if (nextTime > 0 && curTime > 0) {
                val actionStr = action.toString()
                val extra = JSONObject()
                extra.put("cur_time", curTime)
                extra.put("next_time", nextTime)
                val result = CheckRewardResult(
                        taskKey,
                        if (nextTime > curTime) 1 else 0,
                        actionStr,
                        extra)
                callback.onSuccess(result)
                Logger.d(TAG, "checkRewardTreasure $action")
            } else {
                // Missing or zero times are reported with error code 0.
                callback.onFail(0, "data empty")
                Logger.e(TAG, "checkRewardTreasure fail")
            }
        }

        override fun onFailed(errorCode: Int, errMsg: String) {
            callback.onFail(errorCode, errMsg)
            Logger.e(TAG, "checkRewardTreasure fail $errorCode , $errMsg")
        }
    }

    /**
     * Used for the direct claim path. The handler passed on success needs a live Activity.
     */
    private class GoRewardDetailCallback(private val context: Context,
                                         private val callback: IGoRewardCallback) : TreasureTaskCallback {
        override fun onSuccess(detail: TreasureDetail, model: CommonDoneModel) {
            // The weak reference is dropped right after get(), so it never outlives this call; a
            // context that is not an Activity yields null.
            val context = WeakReference(context as? Activity).get()
            val params = JSONObject()
            params.put("cur_time", detail.curTime)
            params.put("next_time", detail.nextTime)
            // With an alive Activity, the handler reaches the callback first and is bound to the
            // model afterwards. A destroyed or finishing Activity gets no onSuccess at all, yet
            // the do_task_done event below is still logged.
            if (context != null && !context.isDestroyed && !context.isFinishing) {
                val treasureTaskHandler = TreasureTaskHandler(context)
                callback.onSuccess(params, treasureTaskHandler)
                treasureTaskHandler.bindModel(model)
            } else if (context == null) {
                callback.onSuccess(params, null)
            }
            if (model.rewardNo == 0) {
                val data = JSONObject()
                data.put("task_name", "treasure_task")
                data.put("source", "client")
                LuckyCatConfigManager.getInstance().logAppEvent("do_task_done", data)
            }
            Logger.d(TAG, "goRewardTreasure success")
        }

        override fun onError(errorCode: Int, errorMsg: String) {
            callback.onFail(errorCode, errorMsg)

            // Only this claim path reports do_task_fail; the detail path after an ad just forwards
            // the error.
            EventReporter2.reportEvent("do_task_fail", "task_name" to "treasure_task", "code" to errorCode)
            Logger.e(TAG, "goRewardTreasure fail $errorCode $errorMsg")
        }
    }

    private fun claimTreasureReward(context: Context, callback: IGoRewardCallback) {
        TreasureTaskApi.requestTreasureTask(GoRewardDetailCallback(context, callback))
    }

    /**
     * context is unused here; only the times are fetched, with no claim made.
     */
    private fun requestTreasureDetail(context: Context, callback: IGoRewardCallback) {
        TreasureDetailRequester.requestDetail(DetailRequestCallback(callback))
    }

    fun checkRewardTreasure(taskKey: String, callback: ICheckRewardCallback) {
        TaskRunner.execute(UrlDataRequest(LuckyCatConfigManager.getInstance().host + "/luckycat/open/v1/task/treasure_detail", CheckRewardRequestCallback(callback, taskKey), false))
    }

    fun goRewardTreasure(context: Context, schema: String, callback: IGoRewardCallback) {
        // The request event is reported before parsing, so it is sent even when parsing fails.
        EventReporter2.reportEvent("task_done_request", "task_name" to "treasure_task", "enter_from" to "go_reward")
        Logger.d(TAG, "goRewardTreasurePre $schema")
        val uri = Uri.parse(schema)
        try {
            val isAd = uri.getQueryParameter("is_ad")
            // A missing or empty rit becomes 0, which disables the ad path. A non-numeric rit
            // throws and is caught below, so neither path runs and callback receives nothing.
            val rit = if (!TextUtils.isEmpty(uri.getQueryParameter("rit"))) uri.getQueryParameter("rit")?.toInt() else 0
            val adTaskKey = uri.getQueryParameter("ad_task_key")
            // All three ad parameters must be present and rit non-zero; otherwise the task is
            // claimed directly.
            if (!TextUtils.isEmpty(isAd) && rit != 0 && !TextUtils.isEmpty(adTaskKey)) {
                showRewardAd(context, rit.toString(),
                    adTaskKey ?: ""
                ) {
                    // true means the ad reward request succeeded, so only the detail is fetched.
                    // false falls back to claiming the task.
                    if (it) {
                        requestTreasureDetail(context, callback)
                    } else {
                        claimTreasureReward(context, callback)
                    }
                }
            } else {
                claimTreasureReward(context, callback)
            }
        } catch (e: Exception) {
            Logger.e(e.message)
        }
    }

    /**
     * adExtra carries ad_rit both to the ad start and, as data, to the reward request made by
     * RewardAdCallback.
     */
    private fun showRewardAd(context: Context, rit: String, taskKey: String,
                             callback: (Boolean) -> Unit) {
        val adExtra = JSONObject()
        adExtra.put("ad_rit", rit)
        // A non-Activity context cannot show the ad, so it reports false at once, which leads to
        // the direct claim.
        if (context !is Activity) {
            callback(false)
            return
        }

        LuckyCatConfigManager.getInstance()
                .startRewardVideoAd(
                        context,
                        rit,
                        adExtra,
                        taskKey,
                        RewardAdCallback(callback, taskKey, adExtra))
    }

    /**
     * Coordinates two events that can arrive in either order: the ad close (resultCode 7) and the
     * reward request's completion. rewardPending and closePending are only changed inside
     * synchronized(this), so the outcome is delivered once both have happened.
     */
    private class RewardAdCallback(private val callback: (Boolean) -> Unit,
                                   private val taskKey: String,
                                   private val data: JSONObject) : IRewardVideoAdCallback {
        /**
         * Keeps a repeated non-again resultCode 2 from sending a second reward request.
         */
        @Volatile
        var rewardRequested: Boolean = false
        /**
         * Records only the first award-again event; nothing else reads it here.
         */
        @Volatile
        var awardAgainReceived: Boolean = false
        @Volatile
        var rewardGranted: Boolean = false
        private var rewardPending: Boolean = false
        private var closePending: Boolean = false

        /**
         * If the close already arrived, the result is delivered now; otherwise it waits for
         * resultCode 7.
         */
        private fun finishReward(granted: Boolean) {
            val deliver = synchronized(this) {
                if (granted) rewardGranted = true
                rewardPending = false
                closePending
            }
            if (deliver) callback(rewardGranted)
        }

        override fun onRewardSuccess(rewardData: RewardData) {
            // Trace: resultCode 2 sets rewardPending, then 7 arrives and only sets closePending.
            // The later success calls finishReward(true), which delivers true. If 7 arrives with
            // no reward requested, it delivers rewardGranted, which is still false.
            if (rewardData.resultCode == 7) {
                // If the reward request is still in flight, the result is reported when it
                // finishes.
                val deliver = synchronized(this) {
                    if (rewardPending) {
                        closePending = true
                        false
                    } else {
                        true
                    }
                }
                if (deliver) callback(rewardGranted)
            } else if (rewardData.resultCode == 2) {
                if (!rewardData.isAwardAgain) {
                    if (rewardRequested) {
                        return
                    }
                    // Marked pending before the request starts, so a close arriving during the
                    // request is deferred.
                    synchronized(this) { rewardPending = true }
                    RewardTaskManager.requestReward(taskKey,
                        data,
                        false,
                        object : RewardMoneyCallback {
                            override fun onSuccess(reward: RewardMoney) {
                                Logger.i(TAG, "onSuccess")
                                finishReward(true)
                            }

                            override fun onFailed(errorCode: Int, errMsg: String) {
                                Logger.e(TAG, "onFail $errorCode $errMsg")
                                finishReward(false)
                            }
                        })
                    rewardRequested = true
                } else {
                    if (awardAgainReceived) {
                        return
                    }
                    awardAgainReceived = true
                }
            }
        }

        /**
         * Any ad failure reports false, which sends goRewardTreasure to the direct claim.
         */
        override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
            Logger.e(TAG, "startExcitingVideoAdV2 error $errorCode, $errorMsg")
            callback(false)
        }
    }
}
