/*
 * Forwards the scene string of a luckycatSecReport call to LuckyCatConfigManager.reportSecEvent,
 * and skips a null or empty scene.
 */
package com.tt.ug.luckycat.game

import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger

/**
 * 功能: sec 埋点
 */
class SecReportMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatSecReport"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.d("js-bridge", "$name called with params $params")
        // getString may return null, and TextUtils.isEmpty treats null the same as an empty
        // string.
        val eventName: String? = params.getString("scene")
        if (!TextUtils.isEmpty(eventName)) {
            LuckyCatConfigManager.getInstance()
                .reportSecEvent(eventName)
        }
    }
}
