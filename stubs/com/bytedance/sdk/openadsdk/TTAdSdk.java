// Stand-in for the open ad SDK's TTAdSdk, written for this project: not the real SDK.
// Only what the project calls; ads come from the stand-in TTAdNative, without network.
package com.bytedance.sdk.openadsdk;

public final class TTAdSdk {

    private static final TTAdManager AD_MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
