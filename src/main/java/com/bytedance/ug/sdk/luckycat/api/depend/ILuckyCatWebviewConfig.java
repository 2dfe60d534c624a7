/*
 * Host hook answering two boolean switches for the SDK's WebView setup.
 */
package com.bytedance.ug.sdk.luckycat.api.depend;

public interface ILuckyCatWebviewConfig {
    boolean enableTTwebview();

    boolean isNeedPrecreate();
}
