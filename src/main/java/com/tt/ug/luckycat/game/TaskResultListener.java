/*
 * Result callback that the shown request classes invoke on the main thread.
 */
package com.tt.ug.luckycat.game;

import org.json.JSONObject;

public interface TaskResultListener {
    void onSuccess(JSONObject data);
    void onError(int code, String msg);
}
