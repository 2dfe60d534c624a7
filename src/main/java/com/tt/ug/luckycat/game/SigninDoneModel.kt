/*
 * Immutable sign-in result with required rewardNo and isSigned; the day list and every ad or
 * display field default to false, zero or empty.
 */
package com.tt.ug.luckycat.game

data class SigninDoneModel(
    val rewardNo: Int,
    val isSigned: Boolean,
    val dayList: List<DayReward> = emptyList(),
    val today: Int = 0,
    val showAd: Boolean = false,
    val adAmount: Int = 0,
    val adRit: Int = 0,
    val adTaskKey: String ="",
    val displayBtn: String = "",
    val displayTag: String = "",
    val displayTitleFirst: String = "",
    val displayTitleSecond: String = "",
)
