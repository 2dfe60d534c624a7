package com.bytedance.ug.sdk.luckycat.api.model;

import org.json.JSONObject;

/**
 * The friend-profit reminder (popup/mentor_notify): the page its OK button opens and the time,
 * in seconds, of the next reminder.
 */
public class ProfitRemindModel {
    private String mFriendUrl;
    private long mNextTs;

    public String getFriendUrl() {
        return mFriendUrl;
    }

    public long getNextTs() {
        return mNextTs;
    }

    /**
     * Missing fields read as "" and 0.
     */
    public static ProfitRemindModel extract(JSONObject data) {
        // A null data throws NullPointerException at the first optString.
        ProfitRemindModel model = new ProfitRemindModel();
        model.mFriendUrl = data.optString("friend_url");
        // next_ts is in seconds; multiply by 1000 before comparing it with
        // System.currentTimeMillis().
        model.mNextTs = data.optLong("next_ts");
        return model;
    }
}
