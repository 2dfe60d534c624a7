/*
 * Host hook told of activation events and of the server's time as text.
 */
package com.bytedance.ug.sdk.luckycat.api.depend;

public interface ILuckyCatExtensionConfig {
    void activate(String activeType, int eventFrom);

    void syncTime(String serverTime);
}
