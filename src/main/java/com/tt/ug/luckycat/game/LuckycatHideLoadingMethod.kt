/*
 * Handles "luckycatHideLoading": dismisses the loading session held in SessionHolder, if any, and
 * clears it, then always replies success.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

class LuckycatHideLoadingMethod : XCoreBridgeMethod() {
    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        SessionHolder.session?.dismiss()
        // Clearing the reference makes a repeated call a no-op instead of dismissing the same
        // session again.
        SessionHolder.session = null
        onSuccess(callback, mutableMapOf<String, Any>(), "success")
    }

    override fun getName(): String = "luckycatHideLoading"
}
