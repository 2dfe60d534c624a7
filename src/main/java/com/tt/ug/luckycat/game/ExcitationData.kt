/*
 * An immutable holder for rit, cpm, customRewardType and rewardType, with two integer type
 * constants.
 */
package com.tt.ug.luckycat.game

data class ExcitationData(val rit: String, val cpm: Int, val customRewardType: Int, val rewardType: String) {
    companion object {
        // 默认类型
        const val TYPE_DEFAULT = 0
        // 交替类型
        const val TYPE_ALTERNATE = 1
    }
}
