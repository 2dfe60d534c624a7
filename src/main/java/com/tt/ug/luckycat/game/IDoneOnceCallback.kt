package com.tt.ug.luckycat.game

/**
 * Told each time the timer pendant's countdown reaches its end.
 */
interface IDoneOnceCallback {
    fun doneOnce()
}
