/*
 * Repeats a java.util.Timer every periodMs, counting ticks and reporting progress (tickCount ×
 * periodMs / onceTaskTime) to an ITimerTaskCallback. At progress 1 or more it resets the count,
 * stops and calls onTaskDone. For example, a 1,000 ms period and a 30,000 ms task finish on tick
 * 30. startTask builds a new Timer each time, because a cancelled one cannot be scheduled again.
 */
package com.tt.ug.luckycat.game;

import com.bytedance.ug.sdk.luckycat.api.callback.ITimerTaskCallback;
import com.bytedance.ug.sdk.luckycat.api.task.ITimerTask;

import java.util.Timer;
import java.util.TimerTask;

public class TaskTimer implements ITimerTask {
    /**
     * Checked by each run so that a tick already queued when stopTask runs does nothing.
     */
    private volatile boolean stopped = false;
    private ITimerTaskCallback callback;

    // 循环周期
    private long periodMs;

    private volatile Timer timer;
    private volatile TimerTask timerTask;

    // 耗时统计（每个周期加 1）
    private int tickCount = 0;

    public TaskTimer(ITimerTaskCallback callback) {
        this.periodMs =
            LuckyCatConfigManager.getInstance().getTimerTaskSchedulePeriod();
        this.callback = callback;
    }

    private void onTick() {
        tickCount++;
        // The counter resets before stopTask so the next startTask begins from zero.
        if (computeProgress() >= 1) {
            // 任务完成
            tickCount = 0;
            stopTask();
            if (callback != null) {
                callback.onTaskDone();
            }
        }
    }

    /**
     * 进度条更新
     * @return float
     */
    private float computeProgress() {
        // With no callback, progress stays 0, so the task never completes and keeps ticking.
        if (callback == null) {
            return 0;
        }
        long curTime = tickCount * periodMs;
        long totalTime = getOnceTaskTime();
        float progress = (float) ((1.0 * curTime) / totalTime);
        callback.onTaskProgressUpdate(progress, curTime, totalTime);
        return progress;
    }

    private long getOnceTaskTime() {
        return onceTaskTime;
    }

    @Override
    public void startTask() {
        synchronized (TaskTimer.class) {
            resetTimer();
            // periodMs is read only here; a later updateOnceTaskSchedulePeriod changes the
            // progress arithmetic at once but the tick rate only on the next startTask.
            timer.schedule(timerTask, 0, periodMs);
        }
    }

    private void resetTimer() {
        stopTask();

        stopped = false;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                onTick();
            }
        };
    }

    @Override
    public void stopTask() {
        synchronized (TaskTimer.class) {
            stopped = true;
            if (timer != null) {
                timer.cancel();

                timer = null;
            }

            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }
    }

    /**
     * Read from config when the instance is built; the update method may replace it while the
     * timer runs.
     */
    private volatile long onceTaskTime =
        LuckyCatConfigManager.getInstance().getTimerTaskOnceTaskTime();
    @Override
    public void updateOnceTaskTime(long onceTaskTime) {
        this.onceTaskTime = onceTaskTime;
    }

    @Override
    public void updateOnceTaskCurrentTime(long currentTimeMs) {
        // Integer division floors, so 4,500 ms at a 1,000 ms period resumes at tick 4.
        tickCount = (int) (currentTimeMs / periodMs);
    }

    @Override
    public void updateOnceTaskSchedulePeriod(long period) {
        this.periodMs = period;
    }
}
