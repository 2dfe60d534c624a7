/*
 * Host hook that starts a QR scan from an activity and answers through IQrScanCallback.
 */
package com.bytedance.ug.sdk.luckycat.api.depend;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.callback.IQrScanCallback;

public interface ILuckyCatQrScanConfig {
    void startQrScan(Activity activity, IQrScanCallback qrScanCallback);
}
