package com.bytedance.ug.sdk.luckycat.api.callback;

import org.json.JSONObject;

/**
 * Result of a network request: the server's data object, or an error code and message.
 */
public interface IRequestNetworkCallback {
    void onSuccess(JSONObject data);

    /**
     * Either this or onSuccess ends one network request.
     */
    void onFailed(int errorCode, String errMsg);
}
