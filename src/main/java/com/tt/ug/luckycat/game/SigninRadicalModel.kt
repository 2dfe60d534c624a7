/*
 * Immutable value holder: only rit and adTaskKey must be supplied, and every other field defaults
 * to an empty string.
 */
package com.tt.ug.luckycat.game

data class SigninRadicalModel (
    val rit: Int,
    val adTaskKey: String,
    val amount: String = "",
    val displayBtn: String = "",
    val displayTop: String = "",
    val displayMiddle: String = "",
    val rewardType: String = "",
    val displayBottom: String = ""
)
