/*
 * Event carrying a token refresh outcome: a success flag that starts false, plus an access token
 * and an open id that stay null until set. The setters and getters only store and return these
 * values.
 */
package com.tt.ug.luckycat.game;

import com.bytedance.ug.sdk.luckycat.utils.eventbus.LuckycatEvent;

public class RefreshTokenEvent extends LuckycatEvent {
    private String accessToken;
    private boolean refreshResult;
    private String openId;

    public RefreshTokenEvent() {
        refreshResult = false;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isRefreshSuccess() {
        return refreshResult;
    }

    public void setRefreshResult(boolean refreshResult) {
        this.refreshResult = refreshResult;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    @Override
    public String toString() {
        // Appends all three fields to the base event's text, including the access token exactly as
        // stored.
        return super.toString() + "{RefreshTokenEvent[" +
                "refreshResult = " + refreshResult +
                ", accessToken = " + accessToken +
                ", openId = " + openId +
                "]}";
    }
}
