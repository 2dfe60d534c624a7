/*
 * Receives red-packet dialog events and, when the flow ends, forwards the end status name to the
 * page through BridgeResultHelper.finishWithStatus. Only onEnd does anything; the other callbacks
 * are empty. The method and WebView are held weakly, so if either has been collected, the end
 * status is logged but no result is sent.
 */
package com.tt.ug.luckycat.game

import android.webkit.WebView
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.redpacket.DialogType
import com.bytedance.ug.sdk.luckycat.api.redpacket.EndStatus
import com.bytedance.ug.sdk.luckycat.api.redpacket.IRedCallback
import com.bytedance.ug.sdk.luckycat.utils.Logger
import java.lang.ref.WeakReference

class RedPacketCallback(
    val methodRef: WeakReference<XCoreBridgeMethod>,
    val callback: XBridgeMethod.Callback,
    val webviewRef: WeakReference<WebView>,
) : IRedCallback {
    override fun onShow(type: DialogType) {
    }

    override fun onDismiss(type: DialogType) {
    }

    override fun onEnd(status: EndStatus) {
        Logger.d("js-bridge", "luckycatRedPacketEnd: ${status.name}")
        webviewRef.get()?.also { webview ->
            methodRef.get()?.also { method ->
                BridgeResultHelper.finishWithStatus(method, callback, webview, status.name)
            }
        }
    }

    override fun onCloseClick(type: DialogType) {
    }

    override fun onClick(type: DialogType, action: String) {
    }

    override fun onOpenClick() {
    }

}
