/*
 * Callback with exactly two outcomes: confirm or cancel.
 */
package com.tt.ug.luckycat.game

interface TaskCallback {

    fun onConfirm()

    fun onCancel()
}
