/*
 * Holds one process-wide on/off flag, initially off.
 */
package com.tt.ug.luckycat.game

object FlagHolder {
    private var enabled = false
    fun isEnabled(): Boolean = enabled
    fun setEnabled(value: Boolean) {
        enabled = value
    }
}
