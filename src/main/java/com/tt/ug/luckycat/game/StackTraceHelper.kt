package com.tt.ug.luckycat.game

import android.util.Log

/**
 * No exception is thrown; the trace's first frame is getStackTrace itself.
 */
object StackTraceHelper {

    /** The calling thread's stack at this point, for logs. */
    fun getStackTrace(): String = Log.getStackTraceString(Throwable())
}
