package com.tt.ug.luckycat.game

/**
 * Result of a request whose data is parsed into T: the value, or an error code and message.
 */
interface ResultCallback3<T> {
    fun onSuccess(result: T)

    /**
     * msg is nullable, so callers must not assume a text.
     */
    fun onFail(code: Int, msg: String?)
}
