/*
 * Asks the host's activity to hide the view keyed by the 'view' parameter, taking the activity
 * from contextProviderFactory; only a LuckyCatBrowserActivity can act on it, and any other
 * activity, or none, fails with code 0 and a message naming which case hit.
 */
package unnamed

import android.app.Activity
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.impl.browser.LuckyCatBrowserActivity
import com.bytedance.ug.sdk.luckycat.utils.Logger

class HideViewMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatHideView"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")

        val abstractActivity = contextProviderFactory?.provideInstance(Activity::class.java)

        abstractActivity?.let {
            // Any Activity that is not the browser type becomes null here, so the
            // not-LuckyCatBrowserActivity failure below is reported.
            val activity = if (abstractActivity is LuckyCatBrowserActivity) abstractActivity
                    else null

            activity?.let { browserActivity ->
                browserActivity.hideViewByKey(params.getString("view"))

                onSuccess(callback, mutableMapOf(), "success")
                // Returning here keeps the later onFailure calls from also firing on the same
                // callback.
                return
            }
            onFailure(callback, 0, "not LuckyCatBrowserActivity")
            return
        }

        onFailure(callback, 0, "activity not provided in host")
    }

}
