/*
 * Forwards a tracking event to the config manager: event_name is passed as read, and the nested
 * 'params' map is converted to a JSONObject first.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.tt.ug.luckycat.game.LuckyCatConfigManager

class SendLogV3Method : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatSendLogV3"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        val eventName = params.getString("event_name")
        // When 'params' is absent nothing is logged, yet the call below still reports success
        // either way.
        params.getMap("params")?.let {
            LuckyCatConfigManager.getInstance().logAppEvent(eventName, XReadableJSONUtils.xReadableMapToJSONObject(it))
        }
        onSuccess(callback, mutableMapOf(), "success")
    }

}
