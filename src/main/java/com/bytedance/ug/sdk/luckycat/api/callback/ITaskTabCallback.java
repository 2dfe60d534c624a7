package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * The host's listener for the task tab's page being shown and closed.
 */
public interface ITaskTabCallback {
    void onWebViewShow();

    /**
     * Pairs with onWebViewShow: one for the page shown, one for it closed.
     */
    void onClose();
}
