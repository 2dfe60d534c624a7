package com.bytedance.ug.sdk.luckycat.utils

/**
 * Logs an uncaught exception of any thread in the SDK's log, then hands it on to the handler that
 * was installed before, so the app's own crash handling still runs.
 */
object CrashHandler {
    private const val TAG = "LuckyCatCrashHandler"

    fun init() {
        // Captured before being replaced, so the chain keeps it. With none installed, the
        // exception is only logged. A second init wraps the first, so each exception is logged
        // twice.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Logger.e(TAG, "uncaught exception in thread ${thread.name}", throwable)
            previous?.uncaughtException(thread, throwable)
        }
    }
}
