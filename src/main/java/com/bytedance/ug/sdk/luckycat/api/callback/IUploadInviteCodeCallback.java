package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.InviteCodeModel;

/**
 * Result of an invite code upload.
 */
public interface IUploadInviteCodeCallback {
    /**
     * model holds the popup title, its OK button's page and the raw answer.
     */
    void onSuccess(InviteCodeModel model);

    void onFailed(int errorCode, String errorMsg);
}
