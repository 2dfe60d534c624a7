/*
 * Host hook given a settings response as raw text.
 */
package com.bytedance.ug.sdk.luckycat.api.depend;

public interface ILuckyCatSettingConfig {
    void onSettingUpdate(String response);
}
