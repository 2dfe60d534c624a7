/*
 * Receives the result of a meal page fetch: either a status string, or an error code and message.
 */
package com.tt.ug.luckycat.game

interface TaskStatusCallback {
    fun onStatus(status: String)
    fun onError(code: Int, msg: String)
}
