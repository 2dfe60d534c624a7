package com.tt.ug.luckycat.game

/**
 * Callback for the outcome of a withdraw attempt.
 */
interface WithdrawListener {
    fun onSuccess()
    fun onFailure(code: Int, msg: String)
    fun onCancel()
    fun onFinish()
}
