/*
 * Host hook that shares the given ShareInfo from an activity and returns a boolean.
 */
package com.bytedance.ug.sdk.luckycat.api.depend;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.model.ShareInfo;

public interface ILuckyCatShareConfig {
    boolean share(Activity activity, ShareInfo shareInfo);
}
