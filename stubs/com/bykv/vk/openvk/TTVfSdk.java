// Stand-in for the openvk ad SDK's TTVfSdk, written for this project: not the real SDK.
// Only what the project calls; ads come from the stand-in TTVfNative, without network.
package com.bykv.vk.openvk;

public final class TTVfSdk {

    private static final TTVfManager VF_MANAGER = new TTVfManager();

    private TTVfSdk() {
    }

    public static TTVfManager getVfManager() {
        return VF_MANAGER;
    }
}
