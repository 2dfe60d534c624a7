package com.tt.ug.luckycat.game

/**
 * These are callbacks for a popup's show, error, close and show-request events. For a screen ad
 * (AdManager): onShow when it is on screen, onClose when it closes, onShowRequested once it is
 * loaded and handed over to show, onError when none shows.
 */
interface PushListener {
    fun onShow()
    fun onError(errCode: Int, errMsg: String)
    fun onClose()
    fun onShowRequested()
}
