package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger

/**
 * Bridge method "luckycatShowPopUp": asks RedPacketPopUpManager for the server's pop-up, which it
 * shows in the host's dialog; success is returned at once, without waiting for the request.
 */
class ShowPopUpMethod : XCoreBridgeMethod() {
    override fun getName(): String = "luckycatShowPopUp"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        RedPacketPopUpManager.getInstance().showRedPacketPopUp()
        // Success only means the request was started; the page is never told whether a pop-up
        // appeared.
        onSuccess(callback, mutableMapOf(), "success")
    }
}
