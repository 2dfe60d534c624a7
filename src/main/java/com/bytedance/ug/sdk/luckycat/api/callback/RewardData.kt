package com.bytedance.ug.sdk.luckycat.api.callback

/**
 * One event of a rewarded video ad: resultCode 2 when the reward is verified, 7 when the ad
 * closes; isAwardAgain marks the repeat award, hitCache an ad that was already loaded.
 */
data class RewardData(val resultCode: Int, val isAwardAgain: Boolean, val hitCache: Boolean)
