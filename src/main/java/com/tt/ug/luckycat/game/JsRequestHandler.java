/*
 * Contract for handling bridge messages, with start/stop hooks; handleRequest fills retObj.
 */
package com.tt.ug.luckycat.game;

import org.json.JSONObject;

public interface JsRequestHandler {

    void onStart();

    void onStop();

    boolean handleRequest(JsBridgeMessage msg, JSONObject retObj);

}
