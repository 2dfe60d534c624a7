/*
 * Immutable holder of four display strings, each defaulting to empty.
 */
package com.tt.ug.luckycat.game

data class SigninDramaModel(
    val displayBtn: String = "",
    val displayTag: String = "",
    val displayTitleFirst: String = "",
    val displayTitleSecond: String = "",
)
