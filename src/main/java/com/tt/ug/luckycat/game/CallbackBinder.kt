/*
 * Starts binding requests: bindCallback hands a BindTask to TaskRunner, and BindTask posts its
 * callback via handler, which is the main-looper Handler unless reassigned.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper

object CallbackBinder {
    internal const val CALLBACK_BINDING_PATH = "/luckycat/open/v1/callback/binding"

    internal var handler: Handler =
        Handler(Looper.getMainLooper())

    fun bindCallback(key: String, callback: (result: Boolean, key: String) -> Unit) {
        TaskRunner.execute(BindTask(callback, key))
    }
}
