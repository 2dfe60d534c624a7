package com.bytedance.ug.sdk.luckycat.api.task;

/**
 * A timed task that the host starts and stops (LuckyCatSdk.createTimerTask); it reports progress
 * and its end to the ITimerTaskCallback it was created with. Times are in milliseconds.
 */
public interface ITimerTask {
    void startTask();

    void stopTask();

    /**
     * These three change timing on a created task without making a new one.
     */
    void updateOnceTaskTime(long onceTaskTime);

    void updateOnceTaskCurrentTime(long currentTimeMs);

    void updateOnceTaskSchedulePeriod(long period);
}
