/*
 * Declares ActionCallback, a listener with one no-argument, no-result method, onAction.
 */
package com.tt.ug.luckycat.game

interface ActionCallback {
    fun onAction()
}
