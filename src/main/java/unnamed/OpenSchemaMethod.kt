/*
 * Opens the 'schema' string through the config manager, using a Context from
 * contextProviderFactory. An empty or missing schema fails before any context is requested;
 * otherwise the boolean from openSchema picks success or the generic 'failed' message.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.tt.ug.luckycat.game.LuckyCatConfigManager

class OpenSchemaMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatOpenSchema"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        val schema = params.getString("schema")
        // TextUtils.isEmpty treats null and "" alike, so both are rejected with code 0.
        if (TextUtils.isEmpty(schema)) {
            onFailure(callback, 0, "failed")
            return
        }
        contextProviderFactory?.provideInstance(Context::class.java)?.let {
            if (LuckyCatConfigManager.getInstance().openSchema(it, schema)) {
                onSuccess(callback, mutableMapOf(), "success")
            } else {
                onFailure(callback, 0, "failed")
            }
        } ?: onFailure(callback, 0, "context not provided in host")
    }

}
