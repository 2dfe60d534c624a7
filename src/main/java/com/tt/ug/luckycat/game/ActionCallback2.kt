/*
 * Declares a callback with one no-argument, no-result method.
 */
package com.tt.ug.luckycat.game

interface ActionCallback2 {
    fun perform()
}
