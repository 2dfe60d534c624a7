package com.bytedance.ug.sdk.luckycat.api.view

/**
 * A view (dialog, activity) that the SDK shows for a task and hands to the caller, who may listen
 * to its events.
 */
interface IExposeView {
    var mEventListener: IEventListener?

    /**
     * The no-argument form registers nothing unless a view overrides it.
     */
    fun registerListener() {
    }

    fun registerListener(eventListener: IEventListener) {
        // Replaces any earlier listener; only one listener is kept at a time.
        mEventListener = eventListener
    }
}
