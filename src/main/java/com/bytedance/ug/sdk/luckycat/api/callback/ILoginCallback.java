package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * The host's answer to a login that the SDK asked for.
 */
public interface ILoginCallback {
    void loginSuccess();

    /**
     * HostConfig.Account never calls this; its login always succeeds.
     */
    void loginFailed(int errCode, String errMsg);
}
