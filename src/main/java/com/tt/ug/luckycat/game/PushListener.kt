package com.tt.ug.luckycat.game

/**
 * These are callbacks for a popup's show, error, close and confirm events.
 */
interface PushListener {
    fun onShow()
    fun onError(errCode: Int, errMsg: String)
    fun onClose()
    fun onConfirm()
}
