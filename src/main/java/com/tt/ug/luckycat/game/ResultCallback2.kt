/*
 * Callback contract delivering a typed result together with an error code and message.
 */
package com.tt.ug.luckycat.game

interface ResultCallback2<T> {
    fun onResult(result: T, errorCode: Int, errorMsg: String?)
}
