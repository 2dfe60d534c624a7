/*
 * Shows a toast with the "text" parameter through the config manager's showToast, using a Context
 * from the host's provider factory. It reports success as soon as showToast returns and fails with
 * code 0 when no Context is provided.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger

class ToastMethod : XCoreBridgeMethod() {
    override fun getName() = "toast"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "${getName()} called with params $params")
        getContextProviderFactory()?.provideInstance(Context::class.java)?.let {
            // The text is not checked and is passed on exactly as read, even if it is null or
            // empty.
            val content = params.getString("text")
            LuckyCatConfigManager.getInstance().showToast(it, content)
            onSuccess(callback, mutableMapOf(), "success")
            return
        }
        onFailure(callback, 0, "context not provided in host")
    }
}
