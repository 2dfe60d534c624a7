package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * Called once, when the SDK has finished its setup.
 */
public interface ISdkInitCallback {
    /**
     * Only success is reported; a failed setup calls nothing here.
     */
    void onSuccess();
}
