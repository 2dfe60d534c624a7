package com.tt.ug.luckycat.game

/**
 * Callback of a full-screen ad: loaded and handed to show (onShowRequested), failed (onFailure), on
 * screen (onAdShow), closed (onAdClose).
 */
interface WithdrawListener {
    fun onShowRequested()
    fun onFailure(code: Int, msg: String)
    fun onAdShow()
    fun onAdClose()
}
