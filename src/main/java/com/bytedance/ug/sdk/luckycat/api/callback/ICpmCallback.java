package com.bytedance.ug.sdk.luckycat.api.callback;

import org.json.JSONObject;

/**
 * The host's listener for the CPM of rewarded ads; result may be null when no extra was sent.
 */
public interface ICpmCallback {
    /**
     * result may be null, so check it before reading any fields.
     */
    void onCpmGet(int code, JSONObject result);

    void onError(int code, String msg);
}
