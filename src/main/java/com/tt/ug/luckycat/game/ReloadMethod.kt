/*
 * Handles luckycatReload by resolving the host's BrowserPage and calling loadIfReady on it, then
 * reporting success with an empty map.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger

/**
 * 功能: 重新加载页面
 */
class ReloadMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatReload"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.d("js-bridge", "$name called with params $params")
        // A missing factory or page fails with code 0 before anything is called.
        val contextProviderFactory = contextProviderFactory ?: run {
            onFailure(callback, 0, "page not provided in host")
            return
        }
        val page = contextProviderFactory.provideInstance(BrowserPage::class.java) ?: run {
            onFailure(callback, 0, "page not provided in host")
            return
        }
        // Success is reported as soon as loadIfReady returns, whatever that call did.
        page.loadIfReady()
        onSuccess(callback, mutableMapOf<String, Any>(), "success")
    }
}
