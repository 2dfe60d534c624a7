/*
 * Bridge handler for signIn that asks NetworkTimeSync for a sync tagged "signIn", then answers
 * success with an empty map. The reply does not depend on the sync's result.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

class SignInMethod : XCoreBridgeMethod() {
    override fun getName() = "signIn"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        NetworkTimeSync.getInstance().requestSync("signIn")
        onSuccess(callback,mapOf(), "success")
    }
}
