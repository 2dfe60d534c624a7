package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.UserInfoModel;

/**
 * Result of the user info query.
 */
public interface IGetUserInfoCallback {
    void onSuccess(UserInfoModel userInfo);

    /**
     * Reports a failed user info query with its error code and message.
     */
    void onFailed(int errorCode, String errorMsg);
}
