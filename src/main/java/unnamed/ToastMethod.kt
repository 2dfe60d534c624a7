/*
 * Shows the 'text' parameter as a toast through the config manager, using a Context from
 * contextProviderFactory, and reports success right after requesting it; with no Context it fails
 * with code 0.
 */
package unnamed

import android.content.Context
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.tt.ug.luckycat.game.LuckyCatConfigManager

class ToastMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatToast"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        contextProviderFactory?.provideInstance(Context::class.java)?.let {
            LuckyCatConfigManager.getInstance().showToast(it, params.getString("text"))
            onSuccess(callback, mutableMapOf(), "success")
        } ?: onFailure(callback, 0, "context not provided in host")
    }

}
