package com.bytedance.ug.sdk.luckycat.api.model

/**
 * A reward that a task gave, as handed to the host's ITaskRewardListener.
 */
class TaskReward(val taskKey: String, val rewardType: String, val rewardAmount: Int)
