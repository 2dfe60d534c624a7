/*
 * Checks whether a rewarded video can be played for a task, plays it, and then claims its reward.
 * checkRewardVideo looks up the task's rit id through RitMapStore and turns it into an intent
 * schema. startRewardVideo needs an Activity and starts the ad through LuckyCatConfigManager. On a
 * result code of 2 it calls getReward at most once for the first award and once for the
 * award-again. getReward sends a TaskRewardRequest through TaskExecutor. When customRewardType is
 * 1, it asks the caller for a TaskExtra and then marks the one-time task done through
 * CustomTaskManager, reporting the reward type and amount.
 */
package com.bytedance.ug.sdk.luckycat.api.reward_video

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.ITaskExtraCallback
import com.bytedance.ug.sdk.luckycat.api.callback.ITaskInfoCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.api.custom_task.AutoRewardResult
import com.bytedance.ug.sdk.luckycat.api.custom_task.CustomTaskManager
import com.bytedance.ug.sdk.luckycat.api.custom_task.IUpdateOneTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskExtra
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskStatus
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.tt.ug.luckycat.game.ExcitationData
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.RitMapStore
import com.tt.ug.luckycat.game.TaskExecutor
import com.tt.ug.luckycat.game.TaskRewardRequest
import org.json.JSONObject

/**
 * 激励视频管理类
 */
object RewardVideoManager {

    const val TAG = "RewardVideoManager"

    /**
     * 查询激励视频是否可播放
     *
     * @param taskKey 任务key
     * @param callback 查询激励视频回调
     */
    fun checkRewardVideo(taskKey: String, callback: ICheckRewardCallback) {
        // The rit id arrives asynchronously. An empty id is reported as failure 90002, so a
        // success result never carries an empty rit_id.
        RitMapStore.getRitIdAsync(taskKey, object : ITaskInfoCallback {
            override fun onSuccess(ritId: String) {
                if (!TextUtils.isEmpty(ritId)) {
                    val goRewardSchema = "intent://start_reward_video?task_key=$taskKey&rit_id=$ritId"
                    callback.onSuccess(CheckRewardResult(taskKey, 0, goRewardSchema, null))
                } else {
                    callback.onFail(90002, "get rit error: rit is empty")
                }
            }

            override fun onFailed(errorCode: Int, errorMsg: String?) {
                // The lookup's error code is passed through unchanged, and only its message is
                // prefixed.
                callback.onFail(errorCode, "get rit error: $errorMsg")
            }
        })

    }

    /**
     * 播放激励视频
     *
     * @param context 请传入activity
     * @param taskKey 任务key
     * @param ritId 激励视频ritId
     * @param callback 播放激励视频回调
     */
    fun startRewardVideo(
        context: Context,
        taskKey: String,
        ritId: String,
        callback: IGoRewardCallback
    ) {
        // The same JSONObject is handed to the ad call and later to every TaskRewardRequest this
        // playback triggers.
        val extra = JSONObject()
        // A non-Activity context fails with code -1, and the ad is never started.
        if (context !is Activity) {
            callback.onFail(-1, "context必须传入activity")
            return
        }
        LuckyCatConfigManager.getInstance().startRewardVideoAd(context,
            ritId,
            extra,
            "reward_api",
            object : IRewardVideoAdCallback {

                // These flags belong to this anonymous callback, so each startRewardVideo call
                // starts with both false. Keeping two flags lets the first award and the
                // award-again each be claimed once.
                @Volatile
                var isAward = false

                @Volatile
                var isAwardAgain = false

                override fun onRewardSuccess(rewardData: RewardData) {
                    // Every result code is forwarded to the caller, but only code 2 goes on to
                    // claim a reward.
                    callback.onRewardEvent(rewardData.resultCode)
                    if (rewardData.resultCode != 2) {
                        return
                    }
                    if (!rewardData.isAwardAgain) {
                        if (isAward) {
                            return
                        }
                        // isAward is set after getReward has been called. Any later
                        // non-award-again event with code 2 on this callback returns early.
                        getReward(taskKey, extra, rewardData.isAwardAgain, callback)
                        isAward = true
                    } else {
                        if (isAwardAgain) {
                            return
                        }
                        // This is the award-again branch. It is guarded the same way by its own
                        // flag, independent of isAward.
                        getReward(taskKey, extra, rewardData.isAwardAgain, callback)
                        isAwardAgain = true
                    }
                }

                override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
                    // The SDK code is appended to the message, so errorMsg "timeout" with
                    // sdkErrorCode 5 gives "start reward video error: timeout 5".
                    callback.onFail(errorCode, "start reward video error: $errorMsg $sdkErrorCode")
                }

            })
    }

    /**
     * Requests the reward for the task and reports the result through the callback.
     */
    private fun getReward(
        taskKey: String, extra: JSONObject,
        isSubRit: Boolean, callback: IGoRewardCallback
    ) {
        Logger.d(TAG, "getReward start")
        // The request runs through TaskExecutor, and its outcome comes back through
        // TaskRewardCallback.
        TaskExecutor.execute(TaskRewardRequest(taskKey, extra, object : TaskRewardRequest.TaskRewardCallback {
            override fun onSuccess(data: ExcitationData) {
                val cpm = data.cpm
                // Combines the server's cpm, rit and reward type with isSubRit, the award-again
                // flag of the ad event that led here.
                val taskExtra = TaskExtra(2, cpm, 0, data.rit, data.rewardType, isSubRit)

                // For 0 the code only logs an error. Neither this branch nor any value other than
                // 0 or 1 calls the caller's callback.
                if (data.customRewardType == 0) {
                    Logger.e(TAG, "getReward error customRewardType CUSTOM_REWARD_TYPE_AUTO")
                    //服务端发奖
                } else if (data.customRewardType == 1) {
                    //client发奖
                    val extra = HashMap<String, Any>()
                    // The caller receives the built TaskExtra under key "cpm" and must answer
                    // through setTaskExtra before anything else happens.
                    extra["cpm"] = taskExtra
                    callback.provideExpectReward(extra,
                        object : ITaskExtraCallback {
                            override fun setTaskExtra(taskExtra: TaskExtra) {
                                // isSubRit is overwritten with this call's value, so the caller
                                // cannot change whether the reward counts as award-again.
                                taskExtra.isSubRit = isSubRit

                                Logger.d(TAG, "updateOneTimeTaskDone start")
                                // The task is marked done only from inside setTaskExtra, using the
                                // TaskExtra the caller returned rather than the one built above.
                                CustomTaskManager.updateOneTimeTaskDone(
                                    taskKey,
                                    false,
                                    object : IUpdateOneTimeTaskCallback {
                                        override fun onSuccess(
                                            taskStatus: TaskStatus,
                                            autoRewardResult: AutoRewardResult
                                        ) {
                                            // Success requires both isSuccess and a non-null
                                            // taskReward. Otherwise the code and serverMsg are
                                            // joined without a separator, e.g. 10 and "limit" give
                                            // "10limit".
                                            if (autoRewardResult.isSuccess && autoRewardResult.taskReward != null) {
                                                val jsonObject = JSONObject()
                                                jsonObject.put("reward_type", autoRewardResult.taskReward!!.rewardType)
                                                jsonObject.put(
                                                    "reward_amount",
                                                    autoRewardResult.taskReward!!.rewardAmount
                                                )
                                                // The caller gets a JSON object holding only
                                                // reward_type and reward_amount from the task
                                                // reward.
                                                callback.onSuccess(jsonObject, null)
                                                Logger.d(TAG, "updateOneTimeTaskDone onSuccess $jsonObject")

                                            } else {
                                                callback.onFail(
                                                    autoRewardResult.code,
                                                    "${autoRewardResult.code}${autoRewardResult.serverMsg}"
                                                )
                                            }
                                        }

                                        override fun onFailed(errCode: Int, errMsg: String) {
                                            // The failure code from updateOneTimeTaskDone is
                                            // passed through, with its message prefixed.
                                            callback.onFail(
                                                errCode,
                                                "updateOneTimeTaskDone error: $errMsg"
                                            )
                                        }
                                    },
                                    1,
                                    taskExtra
                                )
                            }
                        })
                    // This log runs once provideExpectReward returns, whether or not setTaskExtra
                    // has been called yet.
                    Logger.d(TAG, "getReward customRewardType CUSTOM_REWARD_TYPE_NONAUTO")
                }
            }

            override fun onFailed(errorCode: Int, errorMsg: String?) {
                // A failed reward request is reported with its own code, and no task update is
                // attempted.
                callback.onFail(errorCode, "get reward error: $errorMsg")
            }
        }))
    }
}
