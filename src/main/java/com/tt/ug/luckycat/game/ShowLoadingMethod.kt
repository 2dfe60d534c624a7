/*
 * Handles luckycatShowLoading by creating a LoadingDialog on the host Activity and storing it in
 * SessionHolder.session. That shared field allows only one dialog at a time: a call made while the
 * field is set fails with "duplicated", so a new dialog can only be shown once the field is null
 * again.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger

/**
 * 功能: 展示加载弹窗
 *
 */
class ShowLoadingMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatShowLoading"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        val contextProviderFactory = contextProviderFactory ?: run {
            onFailure(callback, 0, "activity not provided in host")
            return
        }
        val activity = contextProviderFactory.provideInstance(Activity::class.java) ?: run {
            onFailure(callback, 0, "activity not provided in host")
            return
        }

        val data = params.getMap("data")?.let {
            XReadableJSONUtils.xReadableMapToJSONObject(it)
        }
        Logger.d("js-bridge", "luckycatCanIUse  $data ")
        // Blank or missing content, or a missing data map, falls back to the default loading text
        // instead of failing.
        val loadingText = data?.optString("content")?.ifBlank { "正在加载" } ?: "正在加载"

        // A finishing or destroyed Activity fails with code 0 before any dialog is created or
        // stored.
        if (activity.isFinishing || activity.isDestroyed) {
            onFailure(callback, 0, "no activity")
            return
        }

        if (SessionHolder.session != null) {
            onFailure(callback, 0, "duplicated")
            return
        }

        // The dialog is stored before show() is called, which marks the session as taken for any
        // later call.
        SessionHolder.session = LoadingDialog(loadingText, activity)
        SessionHolder.session?.show()
        onSuccess(callback, mutableMapOf<String, Any>(), "success")

    }
}
