package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.utils.eventbus.LuckycatEvent

/**
 * Event that carries the outcome of an ad; resultCode stays UNKNOWN until withResultCode sets it.
 */
class AdResultEvent : LuckycatEvent() {

    var resultCode: ResultCode = ResultCode.UNKNOWN
        private set

    /**
     * Returns this so the code can be set in a chain.
     */
    fun withResultCode(code: ResultCode): AdResultEvent {
        this.resultCode = code
        return this
    }

    enum class ResultCode {
        AD_RIT_INVALID,
        LOAD_FAILED,
        VERIFY_FAILED,
        SUCCESS,
        UNKNOWN
    }
}
