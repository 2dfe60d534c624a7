/*
 * Fetches and claims a timed red-packet task from the server, and launches the rewarded video ad
 * tied to it. getShortPlayTimerTaskInfo posts the task key to the task-detail endpoint and turns
 * the first returned task into a TimerTaskModel. getReward posts the ad extras to the reward
 * endpoint and turns the reply into a TimerTaskRewardModel. Both do their network call and parsing
 * on a ThreadPlus worker and pass the result or an error code to the callback through
 * postToMainThread. startExcitingVideoAd runs on the caller's thread and reports its outcome only
 * through AdResultEvent sends, with the class itself holding no state between calls.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.text.TextUtils
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.api.model.ToastContent
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.ResponseUtils
import com.bytedance.ug.sdk.luckycat.utils.thread.ThreadPlus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * All members live in the companion object and are marked JvmStatic, so Java callers reach them as
 * static methods without creating an instance.
 */
class ShortPlayRedPacketPresenter {

    companion object {

        private const val TAG = "ShortPlayRedPacketPresenter"

        /**
         * Both endpoint paths are appended to the value of getHost() at the moment each request is
         * built.
         */
        private const val TASK_DETAIL_PATH = "/reward/customer/tasks/detail"

        private const val REWARD_PATH = "/reward/customer/task/get_reward"

        /**
         * Failure codes passed to onFail: -1 when the response parsed but gave no model (a code
         * other than RC0000, or data or tasks missing), -2 when there was no response or its
         * content was empty, and -3 when anything threw, including malformed JSON or an empty
         * tasks array. With a null callback the request still runs, but its result is dropped.
         */
        @JvmStatic
        fun getShortPlayTimerTaskInfo(callback: ResultCallback3<TimerTaskModel>?) {

            // The request runs off the calling thread, so this method returns at once and the
            // result arrives later through the callback.
            ThreadPlus.submitRunnable {

                // The body is {"task_keys":["timer_redpack"]}. It is built before the try, so
                // these puts are outside the -3 error path.
                val requestBody = JSONObject()

                val keysArray = JSONArray()
                keysArray.put("timer_redpack")

                requestBody.put("task_keys", keysArray)

                try {

                    val taskDetailRequest = LuckyCatConfigManager.getInstance().post(
                        20480,
                        LuckyCatConfigManager.getInstance().getHost() + TASK_DETAIL_PATH,
                        requestBody
                    )

                    // A null response and a response with empty content both end in onFail(-2)
                    // with the same message, so the caller cannot tell them apart.
                    if (taskDetailRequest != null) {

                        val content = taskDetailRequest.content

                        if (!TextUtils.isEmpty(content)) {
                            Logger.d(
                                TAG,
                                "ShortPlayRedPacketPresenter getShortPlayTimerTaskInfo, content is {$content}"
                            )
                            // A content string that is not valid JSON throws here and lands in the
                            // catch with -3, not -1.
                            val contentJson = JSONObject(content)

                            // parseCodeAndMessage returns the code at index 0 and the message at
                            // index 1. Only the code decides the branch; the message is just
                            // logged.
                            val codeMsg = parseCodeAndMessage(contentJson)
                            val respCode = codeMsg[0]
                            val respMsg = codeMsg[1]

                            Logger.v(TAG, "getShortPlayTimerTaskInfo, respCode = $respCode, msg = $respMsg")

                            var model: TimerTaskModel? = null
                            // Only "RC0000" can produce a model. Any other code leaves model null
                            // and falls through to onFail(-1).
                            when (respCode) {
                                "RC0000" -> {
                                    val data = contentJson.optJSONObject("data")
                                    if (data != null) {

                                        val taskArray = data.optJSONArray("tasks")

                                        if (taskArray != null) {

                                            // Only the first task is read, even if the server
                                            // returns several. An empty tasks array makes
                                            // getJSONObject throw, which the outer catch reports
                                            // as -3.
                                            val taskObj = taskArray.getJSONObject(0)

                                            // The model exists as soon as a tasks array exists.
                                            // Fields whose JSON is missing then keep their default
                                            // or fall back to 0 or "" below, and the call still
                                            // reports success.
                                            model = TimerTaskModel()

                                            if (taskObj != null) {
                                                val taskPlayConfig = taskObj.optJSONObject(
                                                    "task_play_conf"
                                                )

                                                // When task_play_conf is present but yields no rit,
                                                // adRit becomes "", which startExcitingVideoAd's
                                                // empty check would reject. When task_play_conf is
                                                // absent, adRit keeps the model's default value.
                                                if (taskPlayConfig != null) {
                                                    val rit = ResponseUtils.getRit(taskPlayConfig)
                                                    if (rit != null) {
                                                        model.adRit = rit.toString()
                                                    } else {
                                                        model.adRit = ""
                                                    }
                                                }
                                            }

                                            // 计算剩余的任务数
                                            val serverExtra = taskObj?.optJSONObject(
                                                "server_extra"
                                            )
                                            // interval is stored as the video viewing duration; a
                                            // missing server_extra gives 0.
                                            model.videoViewingDuration = serverExtra?.optInt("interval") ?:0
                                            val actionTimes = serverExtra?.optInt("action_times") ?:0
                                            val times = serverExtra?.optInt("times") ?:0
                                            // The remaining count is action_times minus times,
                                            // floored at 0. For example, action_times 5 and times
                                            // 2 give 3, while times 6 gives 0 instead of -1.
                                            model.residualTaskCount = (actionTimes - times).coerceAtLeast(0)

                                            // 气泡提示文案
                                            val taskShowConf = taskObj?.optJSONObject(
                                                "task_show_conf"
                                            )
                                            // The bubble text falls back to "" when task_show_conf
                                            // is missing, and optString itself returns "" when the
                                            // key is absent.
                                            model.availableCashText = taskShowConf?.optString(
                                                "bubble_desc") ?:""

                                            // 奖励金额
                                            val reward = taskObj?.optJSONObject("reward")
                                            // The maximum amount is an int taken from
                                            // reward.amount, or 0 when the reward object or the
                                            // key is missing.
                                            model.availableCashMaxAmount = reward?.optInt("amount") ?:0

                                        } else {
                                            Logger.d(
                                                TAG,
                                                "getShortPlayTimerTaskInfo, taskArray is null."
                                            )
                                        }
                                    }

                                    // This is reached with a null model when data or tasks is
                                    // missing. Both cases are only logged here and are reported as
                                    // -1 below.
                                    if (model == null) {
                                        Logger.d(
                                            TAG,
                                            "getShortPlayTimerTaskInfo, data is null."
                                        )
                                    }
                                }

                                else -> {
                                    Logger.d(TAG, "getShortPlayTimerTaskInfo, request failed.")
                                }

                            }

                            Logger.d(TAG, "getShortPlayTimerTaskInfo, model = {$model}")
                            model?.let {
                                postToMainThread {
                                    callback?.onSuccess(it)
                                }
                                Logger.d(
                                    TAG,
                                    "getShortPlayTimerTaskInfo success. model = $it"
                                )
                            } ?: let {
                                // This is the only path that reports -1: the request returned
                                // content, but parsing yielded no model.
                                postToMainThread {
                                    callback?.onFail(-1, "getShortPlayTimerTaskInfo, parse failed.")
                                }
                                Logger.d(
                                    TAG,
                                    "getShortPlayTimerTaskInfo, model is null."
                                )
                            }
                        } else {
                            postToMainThread {
                                callback?.onFail(-2, "getShortPlayTimerTaskInfo, request failed.")
                            }
                            Logger.d(
                                TAG,
                                "getShortPlayTimerTaskInfo the content of resp is null."
                            )
                        }
                    } else {
                        postToMainThread {
                            callback?.onFail(-2, "getShortPlayTimerTaskInfo, request failed.")
                        }
                        Logger.d(
                            TAG,
                            "getShortPlayTimerTaskInfo the content of resp is null."
                        )
                    }
                } catch (ex: Throwable) {
                    // Throwable is caught, so errors such as JSON parse failures become onFail(-3)
                    // instead of escaping the worker. A null exception message shows as "null" in
                    // the text.
                    val errCode = -3
                    postToMainThread {
                        callback?.onFail(errCode, "getShortPlayTimerTaskInfo, error occurred. msg = ${ex.message}")
                    }
                    Logger.d(TAG, "getShortPlayTimerTaskInfo, errCode = $errCode, msg = ${ex.message}")
                }
            }
        }

        /**
         * Uses the same -1/-2/-3 failure codes as getShortPlayTimerTaskInfo. adExtra doubles as
         * the request body and is modified in place.
         */
        @JvmStatic
        fun getReward(
            adExtra: JSONObject,
            callback: ResultCallback3<TimerTaskRewardModel>?
        ) {
            ThreadPlus.submitRunnable {

                // The put writes task_key into the caller's own adExtra object, so the caller sees
                // it afterward, and any task_key already there is replaced with "timer_redpack".
                // This happens on the worker thread, so the caller should not modify adExtra
                // concurrently.
                adExtra.put("task_key", "timer_redpack")

                try {
                    val rewardRequest = LuckyCatConfigManager.getInstance().post(
                        20480,
                        LuckyCatConfigManager.getInstance().getHost() + REWARD_PATH,
                        adExtra
                    )

                    if (rewardRequest != null) {
                        val content = rewardRequest.content

                        if (!TextUtils.isEmpty(content)) {
                            Logger.d(
                                TAG,
                                "ShortPlayRedPacketPresenter getReward, content is {$content}"
                            )
                            // content is known to be non-empty here, so the non-null assertion
                            // holds. Invalid JSON still throws and becomes -3.
                            val contentJson = JSONObject(content!!)

                            val codeMsg = parseCodeAndMessage(contentJson)

                            val respCode = codeMsg[0]
                            val respMsg = codeMsg[1]
                            Logger.v(
                                TAG,
                                "ShortPlayRedPacketPresenter getReward, respCode = $respCode, msg = $respMsg"
                            )

                            var model: TimerTaskRewardModel? = null
                            when (respCode) {
                                "RC0000" -> {
                                    val data = contentJson.optJSONObject("data")
                                    if (data != null) {

                                        // The model is created as soon as data exists, so a reply
                                        // with data but no reward fields still reports success
                                        // with zero or default values.
                                        model = TimerTaskRewardModel()

                                        val reward = data.optJSONObject("reward")
                                        // realRewardAmount comes from data.reward.amount, or 0
                                        // when either the object or the key is missing.
                                        model.realRewardAmount = reward?.optInt("amount") ?: 0

                                        val timerRedPackObj = data.optJSONObject("timer_redpack")
                                        // Without a timer_redpack object, residualTaskCount and
                                        // videoViewingDuration keep the model's defaults. Inside
                                        // the object, optInt gives 0 for any missing key.
                                        if (timerRedPackObj != null) {
                                            // 计算剩余的任务数
                                            val actionTimes = timerRedPackObj.optInt("action_times")
                                            val times = timerRedPackObj.optInt("times")
                                            // This uses the same floor as the task-info parse; for
                                            // example, action_times 3 and times 3 give 0 remaining
                                            // tasks.
                                            model.residualTaskCount = (actionTimes - times).coerceAtLeast(0)

                                            model.videoViewingDuration = timerRedPackObj.optInt("interval")
                                        }

                                        // Entries that are not JSON objects are skipped by the
                                        // null check below.
                                        val rewardDataList = data.optJSONArray("reward_data_list")
                                        if (rewardDataList != null) {
                                            for (i in 0 until rewardDataList.length()) {
                                                val rewardData = rewardDataList.optJSONObject(i)
                                                if (rewardData != null) {
                                                    val rewardType = rewardData.optString("reward_type")
                                                    // Each recognized reward_type writes one field as
                                                    // mapped here. Unknown types are ignored, and if a
                                                    // type appears twice, the later entry overwrites the
                                                    // earlier one. For example,
                                                    // [{"reward_type":"gold","reward_amount":100}] sets
                                                    // only amount to 100.
                                                    when (rewardType) {
                                                        "rmb" -> {
                                                            model.gold = rewardData.optInt("reward_amount")
                                                        }
                                                        "gold" -> {
                                                            // 金币
                                                            model.amount = rewardData.optInt("reward_amount")
                                                        }
                                                        "display_gold" -> {
                                                            model.rewardTotalGoldAmount = rewardData.optInt("reward_amount")
                                                        }
                                                        "display_rmb" -> {
                                                            model.rewardTotalAmount = rewardData.optInt("reward_amount")
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        Logger.d(
                                            TAG,
                                            "ShortPlayRedPacketPresenter getReward, model is $model"
                                        )
                                    } else {
                                        Logger.d(
                                            TAG,
                                            "ShortPlayRedPacketPresenter getReward, data is null"
                                        )
                                    }
                                }
                                else -> {
                                    Logger.d(
                                        TAG,
                                        "ShortPlayRedPacketPresenter getReward, request failed."
                                    )
                                }

                            }

                            // Success needs only an RC0000 code and a data object; the individual
                            // amounts may all be zero.
                            model?.let {
                                postToMainThread {
                                    callback?.onSuccess(it)
                                }

                                Logger.d(
                                    TAG,
                                    "ShortPlayRedPacketPresenter getReward success, model is :$it"
                                )
                            } ?: let {
                                postToMainThread {
                                    callback?.onFail(-1, "ShortPlayRedPacketPresenter getReward, parse failed.")
                                }

                                Logger.d(
                                    TAG,
                                    "ShortPlayRedPacketPresenter getReward, mode is null."
                                )
                            }
                        } else {
                            // Empty content here and a null response below both report -2 with
                            // identical messages.
                            postToMainThread {
                                callback?.onFail(-2, "ShortPlayRedPacketPresenter getReward, request failed.")
                            }

                            Logger.d(
                                TAG,
                                "ShortPlayRedPacketPresenter getReward the content of resp is null."
                            )
                        }
                    } else {
                        postToMainThread {
                            callback?.onFail(-2, "ShortPlayRedPacketPresenter getReward, request failed.")
                        }

                        Logger.d(
                            TAG,
                            "ShortPlayRedPacketPresenter getReward the content of resp is null."
                        )
                    }
                } catch (ex: Throwable) {
                    // As in the task-info request, any Throwable, including a failed JSONObject
                    // parse, ends here with -3.
                    val errCode = -3
                    postToMainThread {
                        callback?.onFail(errCode, "ShortPlayRedPacketPresenter getReward, error occurred. msg = ${ex.message}")
                    }

                    Logger.d(
                        TAG,
                        "ShortPlayRedPacketPresenter getReward, errCode = $errCode, msg = ${ex.message}"
                    )
                }
            }
        }

        /**
         * Runs on the calling thread and is not moved to a worker. Outcomes are published only as
         * AdResultEvent sends: AD_RIT_INVALID, LOAD_FAILED, SUCCESS or VERIFY_FAILED.
         */
        @JvmStatic
        fun startExcitingVideoAd(
            activity: Activity,
            adRit: String?,
            adExtra: JSONObject,
            enterFrom: String
        ) {
            Logger.d(TAG, "ShortPlayRedPacketPresenter, startExcitingVideoAd adRit = $adRit")
            // A null or empty rit sends AD_RIT_INVALID and returns without requesting an ad. This
            // includes the "" that getShortPlayTimerTaskInfo stores when the config has no rit.
            if (adRit.isNullOrEmpty()) {
                AdResultEvent()
                    .withResultCode(AdResultEvent.ResultCode.AD_RIT_INVALID)
                    .send()
                Logger.d(
                    TAG,
                    "ShortPlayRedPacketPresenter, startExcitingVideoAd failed, adRit = $adRit"
                )
                return
            }
            // This local flag is captured by the anonymous callback and created per call, so each
            // ad launch tracks its own verification. It keeps its value across the separate
            // onRewardSuccess invocations of that launch.
            var hadVerifySuccess = false
            LuckyCatConfigManager.getInstance().startRewardVideoAd(
                activity,
                adRit,
                adExtra,
                enterFrom,
                object : IRewardVideoAdCallback {
                    override fun onRewardSuccess(rewardData: RewardData) {
                        Logger.d(
                            TAG,
                            "ShortPlayRedPacketPresenter, startExcitingVideoAd onRewardSuccess. resultCode = ${rewardData.resultCode}"
                        )
                        // A resultCode of 2 sets the flag and shows a toast with the
                        // timer_video_ad_toast text on the given activity.
                        if (rewardData.resultCode == 2) {
                            hadVerifySuccess = true
                            val text = activity.resources.getString(R.string.timer_video_ad_toast)
                            LuckyCatConfigManager.getInstance().showLuckyCatToast(
                                activity,
                                ToastContent(text = text)
                            )

                            Logger.d(
                                TAG,
                                "ShortPlayRedPacketPresenter, ad hadVerifySuccess"
                            )
                        }
                        // A resultCode of 7, logged as the ad closing, sends an event that depends
                        // on whether code 2 arrived earlier, so a close before code 2 gives
                        // VERIFY_FAILED. Other result codes are only logged above.
                        if (rewardData.resultCode == 7) {
                            Logger.d(
                                TAG,
                                "ShortPlayRedPacketPresenter, ad close, hadVerifySuccess = $hadVerifySuccess"
                            )
                            if (hadVerifySuccess) {
                                AdResultEvent()
                                    .withResultCode(AdResultEvent.ResultCode.SUCCESS)
                                    .send()
                            } else {
                                AdResultEvent()
                                    .withResultCode(AdResultEvent.ResultCode.VERIFY_FAILED)
                                    .send()
                            }
                        }
                    }

                    // A failure sends LOAD_FAILED and logs the details; this path sends no SUCCESS
                    // or VERIFY_FAILED event.
                    override fun onRewardFail(
                        errorCode: Int,
                        errorMsg: String?,
                        sdkErrorCode: Int
                    ) {
                        AdResultEvent()
                            .withResultCode(AdResultEvent.ResultCode.LOAD_FAILED)
                            .send()

                        // This JSON is built only for the error log. A JSONException during the
                        // puts is printed, and the log still shows whatever keys were added before
                        // it.
                        val errorInfo = JSONObject()
                        try {
                            errorInfo.put("error_code", errorCode)
                            errorInfo.put("error_msg", "start exciting video ad error")
                            errorInfo.put("detail_error_sdk", sdkErrorCode)
                            // org.json's put with a null value removes the key, so a null errorMsg
                            // leaves detail_error_msg out of the logged object.
                            errorInfo.put("detail_error_msg", errorMsg)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        Logger.e(
                            TAG,
                            "ShortPlayRedPacketPresenter, start exciting video ad error, error info = $errorInfo"
                        )
                    }
                })
        }
    }
}
