package com.bytedance.ug.sdk.luckycat.api.custom_task

/**
 * Status of a one-time custom task. rewardStatus as in TaskStep: 0 not done, 1 ready to take,
 * 2 taken.
 */
data class TaskStatus(
    val taskKey: String,
    val rewardType: String,
    val receiveMethod: String,
    val rewardReceivedValue: Int,
    val rewardStatus: Int,
    val progressTotalValue: Int,
    val progressValue: Int
)
