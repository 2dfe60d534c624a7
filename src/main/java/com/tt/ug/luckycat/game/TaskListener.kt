/*
 * Declares a start and an end notification, neither taking arguments nor returning a result.
 */
package com.tt.ug.luckycat.game

interface TaskListener {
    fun onBegin()
    fun onEnd()
}
