/*
 * Handles the "awardToast" bridge call: it shows the "text" parameter as a toast through
 * LuckyCatConfigManager using the host Context, then reports success.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger

class AwardToastMethod: XCoreBridgeMethod() {
    override fun getName(): String {
        return METHOD_NAME
    }

    override fun handle(params: XReadableMap, callbackFunc: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        val context = contextProviderFactory?.provideInstance(Context::class.java)
        // Without a host Context the call fails and nothing is shown.
        if (context == null) {
            onFailure(callbackFunc, 0, "context not provided in host")
            return
        }
        val toastText: String? = params.getString("text")
        // Empty or missing text skips the toast but still reaches the success reply, so the caller
        // cannot tell whether a toast appeared.
        if (!TextUtils.isEmpty(toastText)) {
            if (context != null) {
                LuckyCatConfigManager.getInstance().showToast(context, toastText)
            }
        }
        onSuccess(callbackFunc, HashMap<String, Any>(), "success")
    }

    private companion object {
        const val METHOD_NAME: String = "awardToast"
    }
}
