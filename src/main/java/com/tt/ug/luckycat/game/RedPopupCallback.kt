/*
 * Receives a red popup result: a model, or an error code and message.
 */
package com.tt.ug.luckycat.game

interface RedPopupCallback {
    fun onSuccess(model: RedPopupModel)
    fun onFail(code: Int, msg: String)
}
