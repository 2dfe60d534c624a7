/*
 * Shows the string under "text" as a toast through LuckyCatConfigManager, using the host-supplied
 * Context. It fails only when no Context is provided. A missing text is passed on as null, and
 * success is reported right after showToast returns.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger

class LuckycatToastMethod : XCoreBridgeMethod() {

    override fun getName(): String = "luckycatToast"

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.d("js-bridge", "$name called with params $params")

        val context: Context = contextProviderFactory?.provideInstance(Context::class.java)
            ?: return onFailure(callback, 0, "context not provided in host")

        val text: String? = params.getString("text")

        val configManager = LuckyCatConfigManager.getInstance()
        configManager.showToast(context, text)

        onSuccess(callback, mutableMapOf<String?, Any?>(), "success")
    }
}
