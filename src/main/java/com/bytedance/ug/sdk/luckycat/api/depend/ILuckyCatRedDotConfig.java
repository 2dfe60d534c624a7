/*
 * Host hook told to update the red dots of a type from a JSON map.
 */
package com.bytedance.ug.sdk.luckycat.api.depend;

import org.json.JSONObject;

public interface ILuckyCatRedDotConfig {
    void updateRedDot(String type, JSONObject redDotMap);
}
