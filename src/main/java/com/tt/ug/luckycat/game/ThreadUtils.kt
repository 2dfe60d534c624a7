@file:JvmName("ThreadUtils")

package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper

private val mainHandler = Handler(Looper.getMainLooper())

/**
 * Always posts, even from the main thread, so closure1 runs later rather than inline.
 */
fun postToMainThread(closure1: () -> Unit) {
    mainHandler.post { closure1() }
}

// Runs closure1 and hands any exception it throws to closure2.
fun runSafely(closure1: () -> Unit, closure2: (Exception) -> Unit) {
    try {
        closure1()
    } catch (ex: Exception) {
        closure2(ex)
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
