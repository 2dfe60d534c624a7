package com.bytedance.ug.sdk.luckycat.utils.thread

import java.util.concurrent.Executors

/**
 * The SDK's shared background pool: requests and other blocking work run here, off the main
 * thread. Threads are made as needed and reused.
 */
object ThreadPlus {
    /**
     * A cached pool has no thread limit. Tasks run in parallel with no order kept, and idle
     * threads end after a minute.
     */
    private val executor = Executors.newCachedThreadPool()

    fun submitRunnable(task: Runnable) {
        executor.execute(task)
    }
}
