/*
 * Each level method compares its android.util.Log priority with logLevel and writes only when that
 * priority is at or above it. The one-argument d and e use the tag Luckycat, and a null message is
 * written as an empty string.
 */
package com.bytedance.ug.sdk.luckycat.utils

import android.util.Log

/**
 * The SDK's log: writes through android.util.Log, dropping messages below the current level.
 */
object Logger {
    private const val DEFAULT_TAG = "Luckycat"

    /**
     * Starts at INFO, so v and d are dropped and i, w and e are written until setLogLevel lowers
     * it, for example to Log.DEBUG.
     */
    private var logLevel = Log.INFO

    @JvmStatic
    fun setLogLevel(level: Int) {
        logLevel = level
    }

    /** True when debug messages are written. */
    @JvmStatic
    fun debug(): Boolean = logLevel <= Log.DEBUG

    @JvmStatic
    fun v(tag: String?, msg: String?) {
        if (logLevel <= Log.VERBOSE) Log.v(tag, msg ?: "")
    }

    @JvmStatic
    fun d(msg: String?) {
        d(DEFAULT_TAG, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun d(tag: String?, msg: String?, t: Throwable? = null) {
        if (logLevel <= Log.DEBUG) Log.d(tag, msg ?: "", t)
    }

    @JvmStatic
    @JvmOverloads
    fun i(tag: String?, msg: String?, t: Throwable? = null) {
        if (logLevel <= Log.INFO) Log.i(tag, msg ?: "", t)
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String?, msg: String?, t: Throwable? = null) {
        if (logLevel <= Log.WARN) Log.w(tag, msg ?: "", t)
    }

    @JvmStatic
    fun e(msg: String?) {
        e(DEFAULT_TAG, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, msg: String?, t: Throwable? = null) {
        if (logLevel <= Log.ERROR) Log.e(tag, msg ?: "", t)
    }
}
