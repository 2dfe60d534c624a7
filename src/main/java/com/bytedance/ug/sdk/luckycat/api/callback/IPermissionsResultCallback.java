package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * The host's answer to a permission request: all granted, or the permission that was denied.
 */
public interface IPermissionsResultCallback {
    /**
     * Called only when every requested permission was granted.
     */
    void onGranted();

    /**
     * Carries the one permission that was denied, not the whole requested list.
     */
    void onDenied(String permission);
}
