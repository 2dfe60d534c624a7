/*
 * Single-method listener handed a RedPopupModel once a result is available.
 */
package com.tt.ug.luckycat.game

interface RedPopupListener {
    fun onResult(model: RedPopupModel)
}
