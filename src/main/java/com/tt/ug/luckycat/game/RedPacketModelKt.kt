/*
 * Checks whether a RedPacketModel allows withdrawal or an inspire ad, and maps a Boolean to 1 or
 * 0.
 */
package com.tt.ug.luckycat.game

fun RedPacketModel.canWithdraw(): Boolean {
    if (withdrawDisplay.isNotEmpty() &&
        withdrawTaskKey0.isNotEmpty() &&
        withdrawAmount0 >= 0
    ) {
        return true
    }
    return false
}

fun RedPacketModel.canInspireAd(): Boolean {
    return adTaskKey.isNotEmpty() && adRit != 0 && adAmount > 0
}

fun Boolean.toInt(): Int {
    return if (this) 1 else 0
}
