/*
 * Holds the popup settings for a task; the display texts default to empty strings, which the
 * presenter treats as absent.
 */
package com.tt.ug.luckycat.game

data class TaskShowPopup(
    val adRit: String,
    val rewardType: String,
    val rewardAmount: Int,
    val displayBtn: String = "",
    val displayTitleFirst: String = "",
    val displayTitleSecond: String = "",
    val displayTitleThird: String = ""
)
