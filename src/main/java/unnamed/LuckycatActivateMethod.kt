/*
 * Handles the JS bridge call "luckycatActivate" by passing the scene and status params to
 * LuckyCatConfigManager.activate. It then always reports success with an empty map.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.tt.ug.luckycat.game.LuckyCatConfigManager

class LuckycatActivateMethod : XCoreBridgeMethod() {

    override fun getName(): String {
        return "luckycatActivate"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        val scene = params.getString("scene")
        val status = params.getInt("status")
        LuckyCatConfigManager.getInstance().activate(scene, status)
        onSuccess(callback, mutableMapOf<String, Any>(), "success")
    }
}
