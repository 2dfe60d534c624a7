/*
 * Claims a task reward through LuckyCatSdk and turns the response JSON into a RewardMoney.
 * requestReward logs a request event, passes the SDK's success or failure to the caller's
 * callback, then logs the outcome, using code 0 for success.
 */
package com.tt.ug.luckycat.game

import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback
import com.bytedance.ug.sdk.luckycat.api.model.MoneyType
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney
import org.json.JSONObject

object RewardTaskManager {

    fun requestReward(
        taskKey: String,
        data: JSONObject,
        showToast: Boolean,
        callback: RewardMoneyCallback,
        params: Map<String, String>? = null
    ) {
        // Logged before the SDK call, so it fires even when the claim later fails.
        reportTaskDone(taskKey)

        // 领取奖励接口回调
        val rewardCallback = object : IGetRewardCallback {

            override fun onSuccess(data: JSONObject) {
                val rewardMoney = parseReward(data)
                callback.onSuccess(rewardMoney)

                // Success is reported with code 0 and an empty message, only after the caller has
                // been notified.
                RedPacketReporter.reportGetReward(0, "")
                reportTaskResult(taskKey, 0)
            }

            override fun onFailed(errorCode: Int, errorMsg: String) {
                callback.onFailed(errorCode, errorMsg)

                RedPacketReporter.reportGetReward(errorCode, errorMsg)
                reportTaskResult(taskKey, errorCode)
            }
        }

        LuckyCatSdk.getInstance().getRewardWithToast(
                taskKey,
                data,
                true,
                showToast,
                params,
                rewardCallback
        )
    }

    /**
     * A null or empty type means gold; unrecognised names return null rather than a default.
     */
    fun parseMoneyType(type: String?): MoneyType? {
        if (TextUtils.isEmpty(type)) {
            return MoneyType.GOLD
        }
        return when (type) {
            "gold", "score" -> MoneyType.GOLD
            "rmb", "cash" -> MoneyType.RMB
            else -> null
        }
    }

    /**
     * Reads reward_amount, falling back to amount when it is zero or negative, and reward_type,
     * falling back to amount_type when it is empty; e.g. {"amount": 50, "amount_type": "cash"}
     * gives amount 50 with MoneyType.RMB.
     */
    fun parseReward(data: JSONObject): RewardMoney {
        var amount = data.optInt("reward_amount", 0)
        var type = data.optString("reward_type")
        if (amount <= 0) {
            amount = data.optInt("amount")
        }
        if (TextUtils.isEmpty(type)) {
            type = data.optString("amount_type")
        }
        val moneyType = parseMoneyType(type)
        val content = data.optString("content")
        val rewardMoney = RewardMoney()
        rewardMoney.moneyType = moneyType
        rewardMoney.amount = amount
        rewardMoney.content = content
        // Keeps the whole response as text so callers can read fields not parsed here.
        rewardMoney.rawData = data.toString()
        return rewardMoney
    }

    private fun reportTaskDone(taskKey: String) {
        EventReporter2.reportEvent("inspire_ad_task_done_request",
            "task_name" to taskKey
        )
    }

    private fun reportTaskResult(taskKey: String, code: Int) {
        EventReporter2.reportEvent("inspire_ad_task_done_result",
            "task_name" to taskKey,
            "code" to code
        )
    }
}
