package com.bytedance.ug.sdk.luckycat.api.custom_task

import com.bytedance.ug.sdk.luckycat.api.model.TaskReward

/**
 * The reward that a task update took by itself: taskReward is set only on success; code and
 * serverMsg tell why it failed.
 */
class AutoRewardResult(val isSuccess: Boolean, val code: Int, val serverMsg: String?, val taskReward: TaskReward?)
