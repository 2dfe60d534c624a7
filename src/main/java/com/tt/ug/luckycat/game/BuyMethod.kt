package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger

/**
 * Bridge method "luckycatBuy". The SDK has no payment service, so nothing is bought and the page
 * is told the purchase is unpaid.
 */
class BuyMethod : XCoreBridgeMethod() {
    override fun getName(): String = "luckycatBuy"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        // This always fails with code 0 and status "unpaid"; the params are only logged.
        onFailure(callback, 0, "unpaid", mutableMapOf("status" to "unpaid"))
    }
}
