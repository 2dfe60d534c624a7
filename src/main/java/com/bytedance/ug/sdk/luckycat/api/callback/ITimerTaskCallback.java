package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * Progress of a timer task (progress from 0 to 1, times in milliseconds) and its end.
 */
public interface ITimerTaskCallback {
    /**
     * Example: curTime 15000 of totalTime 60000 gives progress 0.25.
     */
    void onTaskProgressUpdate(float progress, long curTime, long totalTime);

    void onTaskDone();
}
