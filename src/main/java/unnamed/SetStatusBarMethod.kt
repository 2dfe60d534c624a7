/*
 * Restyles the host activity's status bar from text_color and bg_color, using an Activity from
 * contextProviderFactory. A destroyed activity is refused; otherwise the text style and optional
 * background are set through ImmersedStatusBarHelper, and success is sent only after both steps,
 * with any throwable turned into a failure.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.ImmersedStatusBarHelper
import com.bytedance.ug.sdk.luckycat.utils.Logger

class SetStatusBarMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatSetStatusBar"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        val textColor = params.getString("text_color")
        val bgColor = params.getString("bg_color")

        contextProviderFactory?.provideInstance(Activity::class.java)?.let {
            try {
                // Activity.isDestroyed exists only from API 17, so on older devices this check is
                // skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (it.isDestroyed) {
                        return onFailure(callback, 0, "is destroyed")
                    }
                }
                // White text uses a non-light status bar and black text a light one; any other
                // value, missing included, leaves the text style unchanged.
                if ("white" == textColor) {
                    ImmersedStatusBarHelper.setUseLightStatusBar(it.window, false)
                } else if ("black" == textColor) {
                    ImmersedStatusBarHelper.setUseLightStatusBar(it.window, true)
                }
                if (!TextUtils.isEmpty(bgColor)) {
                    // Color.parseColor throws IllegalArgumentException on a string it cannot
                    // parse, such as "#12", which the catch turns into a failure.
                    ImmersedStatusBarHelper.setStatusBarColor(it, Color.parseColor(bgColor))
                }
                onSuccess(callback, mutableMapOf(), "success")
            } catch (throwable: Throwable) {
                onFailure(callback, 0, throwable.message ?: "")
            }
            return
        }
        return onFailure(callback, 0, "activity not provided in host")
    }

}
