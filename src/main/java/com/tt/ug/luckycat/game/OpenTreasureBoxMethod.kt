/*
 * Handles "openTreasureBox" by asking NetworkTimeSync to sync under the tag "openTreasureBox" and
 * then reporting success at once; the callback neither waits for the sync nor reflects its
 * outcome.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

class OpenTreasureBoxMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "openTreasureBox"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        NetworkTimeSync.getInstance().requestSync("openTreasureBox")
        onSuccess(callback, mutableMapOf(), "success")
    }

}
