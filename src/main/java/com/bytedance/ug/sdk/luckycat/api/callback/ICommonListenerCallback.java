package com.bytedance.ug.sdk.luckycat.api.callback;

import org.json.JSONObject;

/**
 * The host's listener for common calls that the page sends with a type and data.
 */
public interface ICommonListenerCallback {
    /**
     * type tells the calls apart, and data is the JSON that came with the call.
     */
    void onCommonCall(String type, JSONObject data);
}
