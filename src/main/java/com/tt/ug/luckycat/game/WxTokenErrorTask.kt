/*
 * Runnable posted to the main thread that reports a refresh exception to the task's callback as
 * code 90003, using the exception's toString as the message.
 */
package com.tt.ug.luckycat.game

class WxTokenErrorTask(
    private val e: Exception,
    private val task: WxTokenRefreshTask
): Runnable {
    override fun run() {
        task.callback?.onFailure(
            90003,
            e.toString()
        )
    }
}
