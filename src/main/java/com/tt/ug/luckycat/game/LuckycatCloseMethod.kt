/*
 * Handles "luckycatClose" with the host Activity and IViewListener from the context provider. The
 * listener may intercept the close, which replies success without finishing. Otherwise it replies
 * success and finishes the activity unless it is already finishing or destroyed. A missing
 * activity or listener fails with code 0, and any Throwable becomes a failure carrying its string.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.os.Build
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener

class LuckycatCloseMethod : XCoreBridgeMethod() {

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        try {
            val activity = contextProviderFactory?.provideInstance(Activity::class.java)
            if (activity != null) {
                val viewListener = contextProviderFactory?.provideInstance(IViewListener::class.java)
                if (viewListener != null) {
                    if (viewListener.interceptClose()) {
                        onSuccess(callback, mutableMapOf<String, Any?>(), "task tab close")
                        return
                    }
                    
                    // Activity.isDestroyed exists only from API 17. Below that, isDestroy stays
                    // false and only isFinishing guards the finish.
                    val isDestroy = !(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed)
                    // The reply is sent before finish() is called.
                    onSuccess(callback, mutableMapOf<String, Any?>(), "browser close")
                    if (!activity.isFinishing && !isDestroy) {
                        activity.finish()
                    }
                    return
                }
                onFailure(callback, 0, "viewListener not provided in host")
                return
            }

            onFailure(callback, 0, "activity not provided in host")

        } catch (t: Throwable) {
            onFailure(callback, 0, t.toString())
        }
    }

    override fun getName(): String = "luckycatClose"
}
