package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult;

/**
 * Result of checkTaskReward: the task's status and the schema that goReward opens.
 */
public interface ICheckRewardCallback {
    void onSuccess(CheckRewardResult checkRewardResult);

    /**
     * code and msg describe the failure; no codes are defined here.
     */
    void onFail(int code, String msg);
}
