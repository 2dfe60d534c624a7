package com.tt.ug.luckycat.game

/**
 * Every hook has an empty default, so subclasses override only what they need.
 */
abstract class StatusListener {

    open fun onLoadingChanged(loading: Boolean) {}

    open fun onVisibilityChanged(visible: Boolean) {}

    open fun onError(errorCode: Int, msg: String?, type: Int) {}

    open fun onEnabledChanged(enable: Boolean) {}

    open fun onCompleted(success: Boolean) {}
}
