package com.tt.ug.luckycat.game

/**
 * Callback with no arguments, used to signal that an action happened.
 */
internal interface ActionCallback {
    fun onAction()
}
