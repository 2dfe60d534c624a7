package com.bytedance.ug.sdk.luckycat.api.push

/**
 * The host's hooks on a local push banner; each run ends with one onEnd. By default nothing
 * intercepts the banner and the other hooks do nothing.
 */
abstract class AbsPushCallback {
    /**
     * Returns true to stop the banner from showing.
     */
    open fun onIntercept(model: PushModel): Boolean {
        return false
    }

    open fun onShow(model: PushModel) {
    }

    /**
     * onClick takes no model; keep the one from onShow if the click needs it.
     */
    open fun onClick() {
    }

    open fun onDismiss(dismissType: DismissType) {
    }

    open fun onEnd(endStatus: EndStatus) {
    }
}
