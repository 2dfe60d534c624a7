/*
 * Answers a bridge call with a success whose payload holds only an end_status string, so callers
 * can report page-state outcomes to JavaScript without a bridge failure.
 */
package com.tt.ug.luckycat.game

import android.webkit.WebView
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

object BridgeResultHelper {

    @JvmStatic
    fun finishWithStatus(method: XCoreBridgeMethod, callback: XBridgeMethod.Callback, webview: WebView, endStatus: String) {
        val result = mutableMapOf<String, Any>().apply { put("end_status", endStatus) }
        method.onSuccess(callback, result, "success")
    }

}
