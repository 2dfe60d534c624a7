/*
 * Bridge handler that asks RedManager to show a red packet for the message_read_key sent from
 * JavaScript. It gets the page, web view and activity from the host's context provider. If the
 * page is detached or not visible, it answers with an end_status string. Otherwise it hands the
 * bridge callback to a RedPacketCallback, which answers later.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.webkit.WebView
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener
import com.bytedance.ug.sdk.luckycat.api.redpacket.IRedCallback
import com.bytedance.ug.sdk.luckycat.api.redpacket.RedManager
import com.bytedance.ug.sdk.luckycat.utils.Logger
import java.lang.ref.WeakReference

class LuckycatShowRedPacketMethod : XCoreBridgeMethod() {

    override fun getName() = "luckycatShowRedPacket"

    private var redPacketCallback : IRedCallback? = null

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        val page =
            contextProviderFactory?.provideInstance(BrowserPage::class.java)
                ?: return onFailure(callback, 0, "page not provided in host")
        val messageReadKey = params.getString("message_read_key")
        val force = params.getBoolean("force")
        var amount : Int? = params.getInt("amount")
        if (amount!! > 0) {
            amount = amount
        }else{
            amount = null
        }
        // The page is resolved first, so a host that provides neither page nor web view reports
        // the missing page.
        val view = contextProviderFactory?.provideInstance(IViewListener::class.java)?.webview ?: return onFailure(callback, 0, "webview not provided in host")
        val wr = WeakReference<WebView>(view)
        // No failure is sent when the host gives no activity; the possibly null value goes to
        // RedManager as it is.
        val activity = contextProviderFactory?.provideInstance(Activity::class.java)
        if(!page.isAttached) return BridgeResultHelper.finishWithStatus(this, callback, view, "FAIL_PAGE_NO_ATTACH")
        // Only a visibility value of exactly 1 counts as visible; any other value ends the call
        // with FAIL_PAGE_INVISIBLE.
        if(page.visibility!= 1) return BridgeResultHelper.finishWithStatus(this, callback, view, "FAIL_PAGE_INVISIBLE")
        // The callback holds this method and the web view only through weak references, so a
        // pending red packet does not keep them reachable.
        RedManager.tryShowRedpacketByJs(activity, messageReadKey, RedPacketCallback(WeakReference(this), callback, wr))
    }
}
