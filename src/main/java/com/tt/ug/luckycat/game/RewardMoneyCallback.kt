/*
 * Receives a reward claim's result: the RewardMoney, or an error code and message.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney

/**
 * 领取奖励接口回调
 */
interface RewardMoneyCallback {
    fun onSuccess(money: RewardMoney)
    fun onFailed(errCode: Int, errMsg: String)
}
