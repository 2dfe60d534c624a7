package com.bytedance.ug.sdk.luckycat.api.custom_task

/**
 * One step of a custom task. rewardStatus: 0 not reached, 1 ready to take, 2 taken.
 */
data class TaskStep(
    val desc: String,
    val stepValue: Int,
    val rewardType: String,
    val rewardAmount: Int,
    val rewardStatus: Int
)
