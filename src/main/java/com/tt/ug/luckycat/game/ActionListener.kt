/*
 * Declares a listener with one no-argument, no-result perform method.
 */
package com.tt.ug.luckycat.game

interface ActionListener {
    fun perform()
}
