package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * The host's answer to a QR scan: the scanned text, or an error code and message.
 */
public interface IQrScanCallback {
    /**
     * Either this or onFailed answers one scan.
     */
    void onSuccess(String result);

    /**
     * errCode and errMsg come back together for a scan that gave no text.
     */
    void onFailed(int errCode, String errMsg);
}
