package com.bytedance.ug.sdk.luckycat.api.callback;

import org.json.JSONObject;

/**
 * The host's answer to a WeChat or Alipay authorization; every key of the result goes on to the page.
 */
public interface IAuthCallback {
    void onSuccess(JSONObject result);

    /**
     * errCode and errMsg come from the host; this interface defines no codes.
     */
    void onFailed(int errCode, String errMsg);
}
