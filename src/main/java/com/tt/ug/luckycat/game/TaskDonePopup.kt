/*
 * Immutable value holder: adTaskKey and adRit are required, while the button and three title texts
 * default to empty strings.
 */
package com.tt.ug.luckycat.game

data class TaskDonePopup (
    val adTaskKey: String,
    val adRit: String,
    val displayBtn: String = "",
    val displayTitleFirst: String = "",
    val displayTitleSecond: String = "",
    val displayTitleThird: String = ""
)
