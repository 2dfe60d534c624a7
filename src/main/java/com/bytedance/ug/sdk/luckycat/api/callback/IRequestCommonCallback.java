package com.bytedance.ug.sdk.luckycat.api.callback;

import org.json.JSONObject;

/**
 * Result of requestCommon: the server's data object, or an error code and message.
 */
public interface IRequestCommonCallback {
    void onSuccess(JSONObject data);

    /**
     * Either this or onSuccess ends one requestCommon call.
     */
    void onError(int code, String msg);
}
