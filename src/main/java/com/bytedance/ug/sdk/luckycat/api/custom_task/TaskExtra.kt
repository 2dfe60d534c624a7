package com.bytedance.ug.sdk.luckycat.api.custom_task

import org.json.JSONObject

/**
 * How the reward of a task update is computed. callbackRewardType 1 sends amount, 2 sends the
 * encoded cpm; any type other than 0 needs tokenExtra, which is sent as "extra".
 */
class TaskExtra(
    val callbackRewardType: Int = 0,
    val cpm: Int = 0,
    val amount: Int = 0,
    val ritId: String? = null,
    val rewardType: String? = null,
    var isSubRit: Boolean? = null,
    var tokenExtra: JSONObject? = null
)
