/*
 * Handles the JS bridge call "luckycatDirectShare": it builds ShareInfo from the "data" object and
 * asks LuckyCatConfigManager to share from the host Activity. The call reports success only when
 * share returns true.
 */
package unnamed

import android.app.Activity

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.api.model.ShareInfo
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.tt.ug.luckycat.game.LuckyCatConfigManager

class DirectShareMethod : XCoreBridgeMethod() {

    override fun getName(): String {
        return "luckycatDirectShare"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        // Without an Activity from the host, the call fails before the params are read.
        val activityRef: Activity? = contextProviderFactory?.provideInstance(Activity::class.java)
        if (activityRef == null) {
            onFailure(callback, 0, "activity not provided in host")
            return
        }
        // A missing "data" map and a failed JSON conversion both fall through the elvis branches
        // to the same "failed" error as a failed share.
        params.getMap("data")?.let { data ->
            XReadableJSONUtils.xReadableMapToJSONObject(data)?.let { json ->
                val shareInfo = ShareInfo.extract(json)
                val success = LuckyCatConfigManager.getInstance().share(activityRef, shareInfo)
                if (success) {
                    onSuccess(callback, mutableMapOf<String, Any>(), "success")
                } else {
                    onFailure(callback, 0, "failed")
                }
            } ?: onFailure(callback, 0, "failed")

        } ?: onFailure(callback, 0, "failed")
    }
}
