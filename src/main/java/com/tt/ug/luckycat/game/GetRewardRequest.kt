/*
 * Carries one reward claim; RewardManager merges its fields into the POST body and the request
 * URL.
 */
package com.tt.ug.luckycat.game

import org.json.JSONObject

data class GetRewardRequest(
        val taskKey: String,
        val rewardExt: JSONObject? = null,
        val is_sub_rit: Boolean = false,
        val urlParams: Map<String, String>? = null,
)
