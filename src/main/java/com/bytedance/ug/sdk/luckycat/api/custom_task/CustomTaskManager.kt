/*
 * Wraps CustomTaskApi for the host's custom tasks. Queries hand the host's callback straight
 * through. Updates wrap it: a failed report reaches onFailed and no reward is tried. A successful
 * report goes through takeReward, and the host's onSuccess then gets the status or progress
 * together with the AutoRewardResult that takeReward produced.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

import com.bytedance.ug.sdk.luckycat.api.model.TaskReward
import com.tt.ug.luckycat.game.CustomTaskApi
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.RewardParser

/**
 * The host's custom tasks, done by CustomTaskApi. An update that leaves a step ready to take
 * takes its reward at once (get_reward) and hands the outcome on as the AutoRewardResult.
 */
object CustomTaskManager {

    /**
     * Code set locally when the update left nothing to take; no get_reward request is made for it.
     */
    private const val ERR_NO_REWARD_READY = -103

    fun getOneTimeTaskStatus(taskKey: String, callback: IOneTimeTaskCallback) {
        CustomTaskApi.queryOneTimeProgress(taskKey, callback)
    }

    fun getMultiTimeTaskProgress(taskKey: String, callback: IMultiTimeTaskCallback) {
        CustomTaskApi.queryMultiProgress(taskKey, callback)
    }

    fun updateOneTimeTaskDone(taskKey: String, showToast: Boolean, callback: IUpdateOneTimeTaskCallback,
                              step: Int, taskExtra: TaskExtra) {
        CustomTaskApi.reportOneTimeProgress(taskKey, object : IOneTimeTaskCallback {
            override fun onSuccess(taskStatus: TaskStatus) {
                // Only rewardStatus 1 counts as ready; 0 or 2 give the -103 result, so onSuccess
                // still runs, but with a failed reward.
                takeReward(taskKey, showToast, taskStatus.rewardStatus == 1) { callback.onSuccess(taskStatus, it) }
            }

            override fun onFailed(errCode: Int, errMsg: String) {
                callback.onFailed(errCode, errMsg)
            }
        }, step, taskExtra)
    }

    fun updateMultiTimeTask(taskKey: String, showToast: Boolean, progressValue: Int,
                            callback: IUpdateMultiTimeTaskCallback, taskExtra: TaskExtra = TaskExtra()) {
        CustomTaskApi.reportMultiProgress(taskKey, progressValue, object : IMultiTimeTaskCallback {
            override fun onSuccess(taskProgress: TaskProgress) {
                // Ready when at least one step waits; rewardReadyStepCount 0 gives the -103 result
                // and no get_reward call.
                takeReward(taskKey, showToast, taskProgress.rewardReadyStepCount > 0) {
                    callback.onSuccess(taskProgress, it)
                }
            }

            override fun onFailed(errCode: Int, errMsg: String) {
                callback.onFailed(errCode, errMsg)
            }
        }, taskExtra)
    }

    /**
     * With showToast, a taken reward shows the toast_config of the answer, as getRewardWithToast
     * does.
     */
    private fun takeReward(taskKey: String, showToast: Boolean, ready: Boolean, result: (AutoRewardResult) -> Unit) {
        // On this path the result is delivered inside this call, before any request is made.
        if (!ready) {
            result(AutoRewardResult(false, ERR_NO_REWARD_READY, "no reward ready", null))
            return
        }
        // A success flag with null data is passed on as a failure, carrying the server's code and
        // message.
        CustomTaskApi.getReward(taskKey) { success, code, msg, data ->
            if (success && data != null) {
                val config = LuckyCatConfigManager.getInstance()
                if (showToast) {
                    RewardParser.parseToastContent(data)?.let { config.showLuckyCatToast(config.application, it) }
                }
                // Missing fields read as "" and 0, so a success answer that lacks them still
                // yields a TaskReward.
                val reward = TaskReward(taskKey, data.optString("reward_type"), data.optInt("reward_amount"))
                result(AutoRewardResult(true, code, msg, reward))
            } else {
                result(AutoRewardResult(false, code, msg, null))
            }
        }
    }
}
