package com.bytedance.ug.sdk.luckycat.api.custom_task

/**
 * Progress of a stepped (multi-time) custom task, with its steps sorted by step value. A circle
 * task (isCircle) has no target of its own: its target is the last step's value.
 */
data class TaskProgress(
    val taskKey: String,
    val rewardType: String,
    val receiveMethod: String,
    val isCircle: Boolean,
    val progressValue: Int,
    val progressTotalValue: Int,
    val maxProgressValue: Int,
    val totalStepCount: Int,
    val rewardGotStepCount: Int,
    val rewardReadyStepCount: Int,
    val circleIncompleteStepCount: Int,
    val rewardReceivedValue: Int,
    val detailTaskSteps: List<TaskStep>,
    val rewardTotalValue: Int,
    val rewardCanReceiveValue: Int
)
