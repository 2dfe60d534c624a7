/*
 * Pairs one day's reward amount with its reward type string.
 */
package com.tt.ug.luckycat.game

data class DayReward(
    val rewardAmount: Int,
    val rewardType: String
)
