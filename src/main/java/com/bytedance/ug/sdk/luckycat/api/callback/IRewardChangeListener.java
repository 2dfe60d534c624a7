package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * Told each time the wallet's current reward changes.
 */
public interface IRewardChangeListener {
    /**
     * Gets the reward data as it stands after the change.
     */
    void notifyRewardChange(CurrentRewardData currentRewardData);
}
