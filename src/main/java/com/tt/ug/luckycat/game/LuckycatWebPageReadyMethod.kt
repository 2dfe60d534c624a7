/*
 * Reports page readiness from the web page to the host's IViewListener. The "is_ready" flag and
 * "data.fcp" are passed to updatePageState, with fcp set to 0 when "data" or its field is absent,
 * and then the call replies success. Without a listener it fails with code 0.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener
import com.bytedance.ug.sdk.luckycat.utils.Logger

class LuckycatWebPageReadyMethod : XCoreBridgeMethod() {

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.i(TAG, "luckycatWebPageReady")
        val viewListener = contextProviderFactory?.provideInstance(IViewListener::class.java)
        if (viewListener != null) {
            val isReady = params.getBoolean("is_ready")
            val fcp = params.getMap("data")
                ?.let { XReadableJSONUtils.xReadableMapToJSONObject(it) }?.optLong("fcp") ?: 0L
            viewListener.updatePageState(isReady, fcp)
            System.currentTimeMillis()
            Logger.d(name, "page ready  = $isReady")
            onSuccess(callback, mutableMapOf(), "success")
        } else {
            onFailure(callback, 0, "viewListener not provided in host")
        }
    }

    override fun getName(): String = "luckycatWebPageReady"

    /**
     * PUBLIC here, while the other methods in this package keep the base class access.
     */
    override fun getAccess(): XBridgeMethod.Access = XBridgeMethod.Access.PUBLIC
}
