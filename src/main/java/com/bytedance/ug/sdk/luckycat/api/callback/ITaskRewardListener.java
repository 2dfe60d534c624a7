package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.TaskReward;

/**
 * The host's listener for the rewards of tasks done on the page.
 */
public interface ITaskRewardListener {
    /**
     * Called once per reward, with that reward's TaskReward.
     */
    void onTaskReward(TaskReward taskReward);
}
