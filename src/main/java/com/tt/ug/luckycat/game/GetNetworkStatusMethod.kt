/*
 * Bridge handler that reads the network state, using a Context from the bridge's context provider,
 * and answers at once with two fields.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.NetworkUtils

/**
 * Bridge method "luckycatGetNetworkStatus": whether a network is connected, and its type as
 * NetworkUtils names it.
 */
class GetNetworkStatusMethod : XCoreBridgeMethod() {
    override fun getName(): String = "luckycatGetNetworkStatus"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        // With no provider factory or no Context, the call fails with code 0.
        val context = contextProviderFactory?.provideInstance(Context::class.java)
            ?: return onFailure(callback, 0, "context not provided in host")
        val result = mutableMapOf<String, Any>()
        // is_available is sent as a boolean.
        result["is_available"] = NetworkUtils.isNetworkAvailable(context)
        // The type is sent as its name string, not as the value NetworkUtils returns.
        result["netType"] = NetworkUtils.getNetworkTypeFast(context).name
        onSuccess(callback, result, "success")
    }
}
