package com.tt.ug.luckycat.game;

import org.json.JSONObject;

/**
 * Receives event, result and error callbacks; PedometerSettings forwards its reports to onEvent
 * and onError.
 */
public interface GameEventListener {

    void onEvent(String eventName, JSONObject data);

    void onResult(GameEventConfig config);

    void onError(int code, String message, String data);
}
