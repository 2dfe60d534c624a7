/*
 * Mutable holder for the result of a timer task reward. Every amount and count defaults to 0.
 * toString formats them for logging under the ShortPlayTimerTaskRewardModel label.
 */
package com.tt.ug.luckycat.game

class TimerTaskRewardModel {
    var realRewardAmount: Int = 0
    var videoViewingDuration: Int = 0
    var residualTaskCount: Int = 0
    var rewardTotalAmount: Int = 0
    var rewardTotalGoldAmount: Int = 0
    var gold: Int = 0
    var amount: Int = 0

    override fun toString(): String {
        return """
            ShortPlayTimerTaskRewardModel[realRewardAmount = $realRewardAmount, videoViewingDuration = $videoViewingDuration, residualTaskCount = 
            $residualTaskCount, rewardTotalAmount = $rewardTotalAmount, rewardTotalGoldAmount = $rewardTotalGoldAmount, gold = $gold, amount = $amount"]
        """.trimIndent()
    }
}
