package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskExtra;

/**
 * Takes back the TaskExtra that is sent with the task update of a client-side reward.
 */
public interface ITaskExtraCallback {
    /**
     * Any callbackRewardType other than 0 also needs tokenExtra set here.
     */
    void setTaskExtra(TaskExtra taskExtra);
}
