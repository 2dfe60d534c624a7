/*
 * Bridge method "gotoAlipayDownloadPage" sends the user toward Alipay's download page only when
 * Alipay is not installed. With no Context, or with Alipay already present, it reports a failure
 * with code 0.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger

class GotoAlipayDownloadPageMethod : XCoreBridgeMethod() {

    override fun getName(): String {
        return "gotoAlipayDownloadPage"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("gotoAlipayDownloadPage", "$name called with params $params")

        val context = contextProviderFactory?.provideInstance(Context::class.java)
        if (context == null) {
            onFailure(callback, 0, "context not provided in host")
            return
        }

        // An installed Alipay is reported as a failure, not as a success that does nothing.
        if (AlipayAuth.isAlipayInstalled(context)) {
            onFailure(callback, 0, "Alipay had been installed.")
            Logger.d(TAG, "Alipay already installed.")
            return
        }

        // Any exception from openAlipay, or from onSuccess after it, becomes the "Not found target
        // activity." failure. Success is sent only when openAlipay returns normally.
        runCatching {
            AlipayAuth.openAlipay(context)
            onSuccess(callback, mutableMapOf(), "success")
            Logger.d(TAG, "goto alipay download page success.")
        }.onFailure {
            onFailure(callback, 0, "Not found target activity.")
            Logger.d(TAG, "goto alipay download page failed. not found target activity.")
        }
    }

    companion object {
        private const val TAG = "GotoAlipayDownloadPageMethod"
    }
}
