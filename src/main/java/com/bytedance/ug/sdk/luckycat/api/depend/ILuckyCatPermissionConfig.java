/*
 * Host hook for permission checks and requests. hasPermission answers at once, and the two request
 * methods answer through IPermissionsResultCallback. The two result methods take the permission
 * names, int grant results and a gotoSettings flag. Each of these pairs has one form for an
 * activity and one for an ITaskTabFragment.
 */
package com.bytedance.ug.sdk.luckycat.api.depend;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ug.sdk.luckycat.api.callback.IPermissionsResultCallback;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;

/**
 * The host's runtime permissions, asked from an activity or from the task tab fragment.
 */
public interface ILuckyCatPermissionConfig {
    boolean hasPermission(Context context, String permission);

    void requestPermissions(Activity activity, String[] permissions, IPermissionsResultCallback callback);

    void requestAllPermissions(ITaskTabFragment fragment, String[] permissions, IPermissionsResultCallback callback);

    void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults, boolean gotoSettings);

    void onRequestAllPermissionsResult(ITaskTabFragment fragment, String[] permissions, int[] grantResults,
                                       boolean gotoSettings);
}
