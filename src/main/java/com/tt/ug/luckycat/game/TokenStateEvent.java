/*
 * Event signalling whether a token refresh is in progress; refreshing starts false until
 * setRefreshing changes it.
 */
package com.tt.ug.luckycat.game;

import com.bytedance.ug.sdk.luckycat.utils.eventbus.LuckycatEvent;

public class TokenStateEvent extends LuckycatEvent {
    private boolean refreshing;

    public TokenStateEvent() {
        refreshing = false;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean getRefreshing() {
        return refreshing;
    }
}
