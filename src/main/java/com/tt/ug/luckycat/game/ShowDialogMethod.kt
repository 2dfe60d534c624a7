package com.tt.ug.luckycat.game

import android.app.Activity
import android.app.AlertDialog
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger

/**
 * Bridge method "luckycatShowDialog": a native dialog with the page's title, content and buttons;
 * the page is answered once, with the button pressed as "action" ("confirm" or "cancel").
 */
class ShowDialogMethod : XCoreBridgeMethod() {
    override fun getName(): String = "luckycatShowDialog"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        val activity = contextProviderFactory?.provideInstance(Activity::class.java)
            ?: return onFailure(callback, 0, "activity not provided in host")
        // A dialog shown on a finishing or destroyed activity cannot attach its window, so the
        // page gets a failure instead.
        if (activity.isFinishing || activity.isDestroyed) {
            return onFailure(callback, 0, "no activity")
        }
        // Not cancelable, so back and outside taps cannot close it; it closes only through a
        // button, which answers the page.
        val builder = AlertDialog.Builder(activity)
            .setTitle(params.getString("title"))
            .setMessage(params.getString("content"))
            .setCancelable(false)
            .setPositiveButton(params.getString("confirm_text").ifEmpty { "确定" }) { _, _ ->
                onSuccess(callback, mutableMapOf("action" to "confirm"), "success")
            }
        // Without cancel_text only the confirm button appears; an empty confirm_text falls back to
        // the default label.
        val cancelText = params.getString("cancel_text")
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText) { _, _ ->
                onSuccess(callback, mutableMapOf("action" to "cancel"), "success")
            }
        }
        builder.show()
    }
}
