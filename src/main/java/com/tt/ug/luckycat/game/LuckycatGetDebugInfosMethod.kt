/*
 * Bridge method "luckycatGetDebugInfos" reads the user id, device id, oaid, SDK version and debug
 * flag from LuckyCatConfigManager, and the plugin version from LuckyCatSdk. sendDebugInfo then
 * packs these values into a map for the callback.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONException

class LuckycatGetDebugInfosMethod : XCoreBridgeMethod() {

    override fun getName(): String {
        return "luckycatGetDebugInfos"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        // uid is turned into a string, so every id in the result is a string.
        val uid = LuckyCatConfigManager.getInstance().uid.toString()
        val did = LuckyCatConfigManager.getInstance().deviceId
        val oaid = LuckyCatConfigManager.getInstance().oaid
        val luckycatVersion = LuckyCatConfigManager.getInstance().sdkVersionName
        val debug = LuckyCatConfigManager.getInstance().isDebug
        val luckycatPluginVersion = LuckyCatSdk.VERSION
        // ret is always 1 here, so handle always takes the success branch of sendDebugInfo.
        sendDebugInfo(
            this,
            callback,
            1,
            uid,
            did,
            oaid,
            luckycatVersion,
            luckycatPluginVersion,
            debug
        )
    }

    private fun sendDebugInfo(
        method: XCoreBridgeMethod,
        callback: XBridgeMethod.Callback,
        ret: Int,
        uid: String = "",
        did: String = "",
        oaid: String = "",
        luckycatVersion: String = "",
        luckycatPluginVersion: String = "",
        debug: Boolean
    ) {
        // Keys use snake_case, and the map is sent as the success payload.
        val params = mutableMapOf<String, Any?>()
        try {
            params["uid"] = uid
            params["did"] = did
            params["oaid"] = oaid
            params["luckycat_version"] = luckycatVersion
            params["debug"] = debug
            params["luckycat_plugin_version"] = luckycatPluginVersion
        } catch (e: JSONException) {
            Logger.e(e.toString())
        }
        // Any ret other than 1 is passed on as the failure code, together with an empty data map.
        if (ret == 1) {
            method.onSuccess(callback, params, "success")
        } else {
            method.onFailure(callback, ret, "failed", mutableMapOf())
        }
    }
}
