package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * Answer of the wallet destroy-alert query: show the notice, or nothing to show.
 */
public interface IGetNoticeInfoCallback {
    void onNoticeDestroyInfo(int day, String message);

    /**
     * Called instead of onNoticeDestroyInfo when there is no notice to show.
     */
    void onDismiss();
}
