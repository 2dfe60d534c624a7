/*
 * Bridge handler that loads and shows a screen ad for the calling page. It requires a context, a
 * web view and an activity from the host. It then passes AdManager the activity, a listener and
 * the path of the web view's current URL. The listener settles the bridge call when the ad shows
 * or fails.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener
import com.bytedance.ug.sdk.luckycat.utils.Logger

class LuckycatShowScreenAdMethod: XCoreBridgeMethod() {
    override fun getName() = "luckycatShowScreenAd"
    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        val context = contextProviderFactory?.provideInstance(Context::class.java) ?: return onFailure(callback, 0, "context not provided in host")
        val view = contextProviderFactory?.provideInstance(IViewListener::class.java)?.webview ?: return onFailure(callback, 0, "webview not provided in host")
        val activity = contextProviderFactory?.provideInstance(Activity::class.java) ?: return onFailure(callback, 0, "activity not provided in host")
        // The bridge callback is answered only once the ad shows or fails; onShowRequested and
        // onClose send nothing back.
        AdManager.loadScreenAd(activity,null, object:PushListener{
            override fun onShow() {
                onSuccess(callback, mapOf(), "success")
            }

            override fun onShowRequested() {

            }

            override fun onClose() {
            }

            override fun onError(code: Int, msg: String) {
                // The ad's own error code and message become the bridge failure code and message
                // without change.
                onFailure(callback, code, msg)
            }

        }, getPathFromUrl(view.url))
    }

    /**
     * 取出 url 的 path 部分，解析失败时返回 null
     */

    private fun getPathFromUrl(url: String?): String? {
        return try {
            Uri.parse(url).path
        } catch (e: Exception) {
            null
        }
    }
}
