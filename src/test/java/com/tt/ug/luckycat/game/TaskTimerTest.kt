/*
 * Runs TaskTimer with a 10 ms period and a 50 ms task, and records each progress tick and
 * completion through an ITimerTaskCallback. Each run waits for onTaskDone and then a further 50
 * ms, so a tick or a second completion after the end would show up in the recorder.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.callback.ITimerTaskCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TaskTimerTest {

    private class Recorder : ITimerTaskCallback {
        val progress = CopyOnWriteArrayList<String>()
        val done = CountDownLatch(1)
        var doneCount = 0

        override fun onTaskProgressUpdate(progress: Float, curTime: Long, totalTime: Long) {
            this.progress.add("$progress $curTime/$totalTime")
        }

        override fun onTaskDone() {
            doneCount++
            done.countDown()
        }
    }

    /**
     * Sets the period, the total and the starting time, then starts. If the timer never finishes,
     * await gives up after five seconds and the asserts fail instead of hanging.
     */
    private fun run(currentTimeMs: Long): Recorder {
        val recorder = Recorder()
        val timer = TaskTimer(recorder)
        timer.updateOnceTaskSchedulePeriod(10)
        timer.updateOnceTaskTime(50)
        timer.updateOnceTaskCurrentTime(currentTimeMs)
        timer.startTask()
        recorder.done.await(5, TimeUnit.SECONDS)
        Thread.sleep(50)
        return recorder
    }

    @Test
    fun progressRisesEachPeriodUntilTheTaskIsDoneOnce() {
        // From 0, each 10 ms period adds 10, so progress is cur/total: 10/50 = 0.2 rising to 50/50
        // = 1.0.
        val recorder = run(0)

        assertEquals(listOf("0.2 10/50", "0.4 20/50", "0.6 30/50", "0.8 40/50", "1.0 50/50"), recorder.progress)
        assertEquals(1, recorder.doneCount)
    }

    @Test
    fun aTaskResumedFromItsCurrentTimeCountsOnFromThere() {
        // Starting at 30, the first tick reports 40/50 = 0.8; the starting time itself is never
        // reported.
        val recorder = run(30)

        assertEquals(listOf("0.8 40/50", "1.0 50/50"), recorder.progress)
        assertEquals(1, recorder.doneCount)
    }
}
