package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * Events of a rewarded video ad that the host plays or loads; sdkErrorCode is the ad SDK's own code.
 */
public interface IRewardVideoAdCallback {
    /**
     * May be called more than once per ad: check resultCode and isAwardAgain in rewardData.
     */
    void onRewardSuccess(RewardData rewardData);

    void onRewardFail(int errorCode, String errorMsg, int sdkErrorCode);
}
