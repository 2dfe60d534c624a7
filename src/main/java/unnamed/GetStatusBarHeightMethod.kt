/*
 * Answers luckycatGetStatusBarHeight by reading the status bar height through
 * ImmersedStatusBarHelper with the config manager's context, and returns it under
 * status_bar_height; any throwable from that lookup becomes a failure with code 0.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.ImmersedStatusBarHelper
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.tt.ug.luckycat.game.LuckyCatConfigManager

class GetStatusBarHeightMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatGetStatusBarHeight"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")

        try {

            val returnData = mutableMapOf<String, Any>()

            returnData["status_bar_height"] = ImmersedStatusBarHelper.getStatusBarHeight(LuckyCatConfigManager.getInstance().context, false)

            onSuccess(callback, returnData, "success")
        } catch (throwable: Throwable){
            // A null message is sent as an empty string, so the failure always carries non-null
            // text.
            onFailure(callback, 0, throwable.message ?: "")
        }
    }

}
