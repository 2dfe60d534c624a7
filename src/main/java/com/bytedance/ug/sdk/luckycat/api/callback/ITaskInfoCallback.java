package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * Result of a task info lookup: the task's ad rit id, or an error code and message.
 */
public interface ITaskInfoCallback {
    void onSuccess(String ritId);

    /**
     * Either this or onSuccess answers one task info lookup.
     */
    void onFailed(int errorCode, String errorMsg);
}
