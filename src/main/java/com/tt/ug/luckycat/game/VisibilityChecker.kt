/*
 * Calls the callback every 200 ms on a background timer thread, starting at once, until stop
 * cancels the timer. Each call to start adds another task.
 */
package com.tt.ug.luckycat.game

import java.util.Timer
import java.util.TimerTask

class VisibilityChecker(val callback: VisibilityCallback) {
    private var timer: Timer? = null

    interface VisibilityCallback {
        fun onVisibilityCheck()
    }

    fun start() {
        if (timer == null) {
            timer = Timer("pl-visibility-checker")
        }
        timer?.schedule(object : TimerTask() {
            override fun run() {
                callback.onVisibilityCheck()
            }
        }, 0, 200)
    }

    fun stop() {
        timer?.cancel()
        timer = null
    }
}
