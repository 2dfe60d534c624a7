/*
 * Sends messages to page JavaScript: callback replies by id, or named events.
 */
package com.tt.ug.luckycat.game;

import org.json.JSONObject;

public interface JsEventSender {

    void sendCallback(String callbackId, JSONObject msg);

    void sendEvent(String eventId, JSONObject msg);
}
