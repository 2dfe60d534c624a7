package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.utils.thread.ThreadPlus

// TaskExecutor, TaskRunner and TaskExecutor2 are names of the ThreadPlus pool in this package.

object TaskExecutor {
    @JvmStatic
    fun execute(task: Runnable) = ThreadPlus.submitRunnable(task)
}

object TaskRunner {
    @JvmStatic
    fun execute(task: Runnable) = ThreadPlus.submitRunnable(task)
}

/**
 * JvmStatic lets Java callers such as ResourceManager call TaskExecutor2.execute without INSTANCE.
 */
object TaskExecutor2 {
    @JvmStatic
    fun execute(task: Runnable) = ThreadPlus.submitRunnable(task)
}
