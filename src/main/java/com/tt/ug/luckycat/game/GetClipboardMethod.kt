/*
 * Bridge handler that reads the system clipboard, using a Context from the bridge's context
 * provider, and answers at once.
 */
package com.tt.ug.luckycat.game

import android.content.ClipboardManager
import android.content.Context
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger

/**
 * Bridge method "luckycatGetClipboard": the text on the clipboard as "content", "" when there is
 * none.
 */
class GetClipboardMethod : XCoreBridgeMethod() {
    override fun getName(): String = "luckycatGetClipboard"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        // Without a provider factory or a provided Context, the call fails with code 0 before the
        // clipboard is touched.
        val context = contextProviderFactory?.provideInstance(Context::class.java)
            ?: return onFailure(callback, 0, "context not provided in host")
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip
        // Only the first clip item is read. coerceToText turns an item holding a uri or intent
        // into text, and a missing or empty clip gives "".
        val content = if (clip != null && clip.itemCount > 0) clip.getItemAt(0).coerceToText(context).toString() else ""
        onSuccess(callback, mutableMapOf("content" to content), "success")
    }
}
