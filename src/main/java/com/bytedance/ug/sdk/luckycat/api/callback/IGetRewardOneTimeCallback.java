package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * Result of one query of the wallet's current reward.
 */
public interface IGetRewardOneTimeCallback {
    /**
     * The display balances are -1 when the server did not send them.
     */
    void onSuccess(CurrentRewardData currentRewardData);

    void onFailed(int errorCode, String errMsg);
}
