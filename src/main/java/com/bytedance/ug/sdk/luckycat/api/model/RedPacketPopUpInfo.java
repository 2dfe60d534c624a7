package com.bytedance.ug.sdk.luckycat.api.model;

import org.json.JSONObject;

/**
 * The red packet popup of the "my" tab (popup/get): the page that its OK button opens.
 */
public class RedPacketPopUpInfo {
    public String redirectUrl;

    /**
     * A missing redirect_url reads as "".
     */
    public static RedPacketPopUpInfo extract(JSONObject data) {
        RedPacketPopUpInfo info = new RedPacketPopUpInfo();
        // data must not be null; redirectUrl is never null, as optString falls back to an empty
        // string.
        info.redirectUrl = data.optString("redirect_url");
        return info;
    }
}
