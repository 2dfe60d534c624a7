package com.bytedance.ug.sdk.luckycat.api.depend;

/**
 * Optional ad hooks; the defaults leave the SDK's own behaviour unchanged.
 */
public interface ILuckyCatCommonAdConfig {
    /**
     * Returns true to stop the SDK from showing a screen ad.
     */
    default boolean onInterceptScreenAd() {
        // Default false, so a host that skips this method never blocks screen ads.
        return false;
    }
}
