/*
 * Handles "openThirdPage" exactly as openPage does: "url" goes to openSchema with the host's
 * Context, and nothing here treats third-party pages differently. It fails with code 0 on an empty
 * url, a false result from openSchema, or a missing Context.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger

class OpenThirdPageMethod : XCoreBridgeMethod() {
    override fun getName() = "openThirdPage"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "${getName()} called with params $params")
        val url = params.getString("url")
        // An empty or missing url fails before any Context is requested.
        if(TextUtils.isEmpty(url)) {
            onFailure(callback, 0, "failed")
            return
        }
        getContextProviderFactory()?.provideInstance(Context::class.java)?.let {
            if(LuckyCatConfigManager.getInstance().openSchema(it, url)) {
                onSuccess(callback, mutableMapOf(), "success")
            } else {
                onFailure(callback, 0, "failed")
            }
            return
        }
        onFailure(callback, 0, "context not provided in host")
    }
}
