package com.bytedance.ug.sdk.luckycat.api.depend;

import android.content.Context;

import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback;

/**
 * The host's account: login state, user id and its login screen.
 */
public interface ILuckyCatAccountConfig {
    boolean isLogin();

    long getUid();

    /**
     * The outcome goes to callback, as the method returns nothing.
     */
    void login(Context context, String platform, String eventName, ILoginCallback callback);
}
