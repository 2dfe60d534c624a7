/*
 * Forwards game events and error logs to LuckyCatConfigManager and ignores results.
 */
package com.tt.ug.luckycat.game;

import org.json.JSONObject;

public class GameEventSender implements GameEventListener {

    @Override
    public void onEvent(String event, JSONObject params) {
        LuckyCatConfigManager.getInstance().logAppEvent(event, params);
    }

    @Override
    public void onError(int level, String msg, String tag) {
        // Tag and message swap places for the logger, and no throwable is attached.
        LuckyCatConfigManager.getInstance().logALogEvent(level, tag, msg, null);

    }

    @Override
    public void onResult(GameEventConfig gameEventConfig) {

    }
}
