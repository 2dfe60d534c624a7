@file:JvmName("ThreadUtils")

package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper

private val mainHandler = Handler(Looper.getMainLooper())

/**
 * Always posts, even from the main thread, so block runs later rather than inline.
 */
fun postToMainThread(block: () -> Unit) {
    mainHandler.post { block() }
}

// Runs block and hands any exception it throws to onError.
fun runSafely(block: () -> Unit, onError: (Exception) -> Unit) {
    try {
        block()
    } catch (ex: Exception) {
        onError(ex)
    }
}

/**
 * Runs success when every argument is non-null and no string is empty, otherwise fail; either may
 * be null.
 */
fun runIfValid(vararg args: Any?, success: (() -> Unit)?, fail: (() -> Unit)?) {
    val allValid = areAllNonEmpty(*args)
    when {
        allValid -> success?.invoke()
        !allValid -> fail?.invoke()
    }
}

// True when no argument is null and no string argument is empty.
fun areAllNonEmpty(vararg args: Any?): Boolean {
    return args.all {
        if (it !== null) {
            if (it is String) it.isNotEmpty() else true
        } else false
    }
}
