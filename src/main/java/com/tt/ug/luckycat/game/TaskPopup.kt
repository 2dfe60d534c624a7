/*
 * Immutable value holder with four required values, adRewardAmount being an Int; the button and
 * title texts default to empty strings.
 */
package com.tt.ug.luckycat.game

data class TaskPopup (
    val adRit: String,
    val adTaskKey: String,
    val adRewardType: String,
    val adRewardAmount: Int,
    val displayBtn: String = "",
    val displayTitleFirst: String = "",
    val displayTitleSecond: String = "",
    val displayTitleThird: String = ""
)
