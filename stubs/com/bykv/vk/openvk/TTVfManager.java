// Stand-in for the openvk ad SDK's TTVfManager, written for this project: not the real SDK.
package com.bykv.vk.openvk;

import android.content.Context;

public class TTVfManager {

    TTVfManager() {
    }

    public TTVfNative createVfNative(Context context) {
        return new TTVfNative(context);
    }
}
