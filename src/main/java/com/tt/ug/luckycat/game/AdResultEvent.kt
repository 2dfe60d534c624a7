/*
 * Carries an ad outcome over LuckycatEventBus: callers create the event, set the code with the
 * chaining withResultCode, then call send to deliver it to listeners.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.utils.eventbus.LuckycatEvent
import com.bytedance.ug.sdk.luckycat.utils.eventbus.LuckycatEventBus

class AdResultEvent : LuckycatEvent() {

    /**
     * Remains UNKNOWN until withResultCode sets it, because the setter is private.
     */
    var resultCode: ResultCode = ResultCode.UNKNOWN
        private set

    fun withResultCode(code: ResultCode): AdResultEvent {
        this.resultCode = code
        return this
    }

    /**
     * Sends this event through LuckycatEventBus to its listeners.
     */
    fun send() {
        LuckycatEventBus.getInstance().sendEvent(this)
    }

    enum class ResultCode {
        AD_RIT_INVALID,
        LOAD_FAILED,
        VERIFY_FAILED,
        SUCCESS,
        UNKNOWN
    }
}
