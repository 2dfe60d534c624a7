/*
 * Answers a reward check by fetching the meal page status and turning it into a CheckRewardResult.
 * A "ready" status maps to code 0 and any other status maps to 1. Both go to onSuccess, and fetch
 * errors go to onFail.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult
import org.json.JSONObject

object TaskRewardChecker {
    class RewardCheckCallback(val callback: ICheckRewardCallback, val taskKey: String) : TaskStatusCallback {
        override fun onStatus(status: String) {
            // Both outcomes carry the same page URL, with the raw status in params.
            val url = LuckyCatConfigManager.getInstance().pageBaseUrl + "page/task_meal"
            val params = JSONObject()
            params.put("status", status)
            // The match is exact and case-sensitive, so "Ready" yields code 1.
            if (status.contentEquals("ready")) {
                callback.onSuccess(CheckRewardResult(taskKey, 0, url, params))
            } else {
                callback.onSuccess(CheckRewardResult(taskKey, 1, url, params))
            }
        }

        override fun onError(code: Int, msg: String) {
            callback.onFail(code, msg)
        }
    }

    fun checkReward(taskKey: String, callback: ICheckRewardCallback) {
        TaskMealPageClient.fetchMealPage(RewardCheckCallback(callback, taskKey))
    }
}
