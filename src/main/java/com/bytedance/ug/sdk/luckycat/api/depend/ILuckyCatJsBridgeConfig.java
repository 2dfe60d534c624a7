/*
 * Host hook told of JS bridge broadcast events by name, with JSON params.
 */
package com.bytedance.ug.sdk.luckycat.api.depend;

import org.json.JSONObject;

public interface ILuckyCatJsBridgeConfig {
    void onJsbBroadcast(String eventName, JSONObject param);
}
