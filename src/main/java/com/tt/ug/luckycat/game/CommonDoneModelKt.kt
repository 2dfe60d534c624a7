/*
 * Holds checks on CommonDoneModel and a helper that turns a Boolean into 1 or 0.
 */
package com.tt.ug.luckycat.game

fun CommonDoneModel.canWithdraw(): Boolean {
    // A withdrawAmount of 0 passes here, while canInspireAd rejects an adAmount of 0.
    if (withdrawDisplay.isNotEmpty() &&
        withdrawKey.isNotEmpty() &&
        withdrawAmount > -1
    ) {
        return true
    }

    return false
}

fun CommonDoneModel.canInspireAd(): Boolean {
    if (showAd &&
        adTaskKey.isNotEmpty() &&
        adRit != 0 &&
        adAmount > 0
    ) {
        return true
    }

    return false
}

fun Boolean.boolToInt(): Int {
    return if (this) 1 else 0
}
