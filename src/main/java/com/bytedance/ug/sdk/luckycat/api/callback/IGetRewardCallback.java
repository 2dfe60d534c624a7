package com.bytedance.ug.sdk.luckycat.api.callback;

import org.json.JSONObject;

/**
 * Result of a reward request: the server's data object, or an error code and message.
 */
public interface IGetRewardCallback {
    void onSuccess(JSONObject data);

    /**
     * Reports a failed reward request with its error code and message.
     */
    void onFailed(int errorCode, String errorMsg);
}
