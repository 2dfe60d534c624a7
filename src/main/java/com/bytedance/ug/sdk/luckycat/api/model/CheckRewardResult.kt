package com.bytedance.ug.sdk.luckycat.api.model

import org.json.JSONObject

/**
 * Result of checkTaskReward: taskStatus 0 means the reward can be taken now; schema is what
 * goReward opens, data the task's extra fields (may be null).
 */
class CheckRewardResult(val taskKey: String, val taskStatus: Int, val schema: String, val data: JSONObject?)
