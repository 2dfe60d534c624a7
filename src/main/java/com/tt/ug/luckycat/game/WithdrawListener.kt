package com.tt.ug.luckycat.game

/**
 * Callback of a full-screen ad: loaded and handed to show (onSuccess), failed (onFailure), on
 * screen (onCancel), closed (onFinish).
 */
interface WithdrawListener {
    fun onSuccess()
    fun onFailure(code: Int, msg: String)
    fun onCancel()
    fun onFinish()
}
