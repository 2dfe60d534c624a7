/*
 * Handles a JS bridge call by taking the current Activity from the bridge's context provider and
 * passing it to LuckyCatConfigManager.startQrScan. The reply to the bridge callback comes from
 * whichever method of the IQrScanCallback then fires: onSuccess or onFailed.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.IQrScanCallback
import com.bytedance.ug.sdk.luckycat.utils.Logger

/**
 * Bridge method "luckycatStartQrScan": the host's QR scanner (ILuckyCatQrScanConfig) scans, and
 * the scanned text goes back as "result".
 */
class StartQrScanMethod : XCoreBridgeMethod() {
    override fun getName(): String = "luckycatStartQrScan"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        // Without an Activity the scanner cannot start, so the call fails at once with code 0 and
        // no scan begins.
        val activity = contextProviderFactory?.provideInstance(Activity::class.java)
            ?: return onFailure(callback, 0, "activity not provided in host")
        LuckyCatConfigManager.getInstance().startQrScan(activity, object : IQrScanCallback {
            override fun onSuccess(result: String) {
                onSuccess(callback, mutableMapOf("result" to result), "success")
            }

            override fun onFailed(errCode: Int, errMsg: String) {
                // The bridge-level code is 0 for every scan failure; the scanner's own code and
                // message travel in the extra map as error_code and error_msg.
                onFailure(callback, 0, errMsg, mutableMapOf("error_code" to errCode, "error_msg" to errMsg))
            }
        })
    }
}
