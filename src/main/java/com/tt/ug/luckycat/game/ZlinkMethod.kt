/*
 * Opens the URL in data.zlink_url with an ACTION_VIEW intent started from the host Activity. It
 * fails with bridge code 2 and error_code 90031 when data is missing, with code 1 when the URL is
 * empty, and with code 0 when no activity can handle the intent. Otherwise it reports success
 * after startActivity returns.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedHashMap

class ZlinkMethod : XCoreBridgeMethod() {
    override fun getName(): String = "luckycatZlink"

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        val context: Activity = contextProviderFactory?.provideInstance(Activity::class.java)
            ?: return onFailure(callback, 0, "activity not provided in host")

        val data: JSONObject? = params.getMap("data")?.let { XReadableJSONUtils.xReadableMapToJSONObject(it) }
        if (null == data) {
            val resultMap: MutableMap<String, Any?> = LinkedHashMap()
            try {
                resultMap["error_code"] = 90031
                resultMap["error_msg"] = "input_params_empty"
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return onFailure(callback, 2, "data empty", resultMap)
        }

        val targetURL = data.optString("zlink_url")
        // isEmpty covers both an absent key and an empty value, since optString returns an empty
        // string for a missing key.
        if (TextUtils.isEmpty(targetURL)) {
            return onFailure(callback, 1, "zlink_url empty", mutableMapOf<String?, Any?>())
        }

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(targetURL)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // Clearing component and selector leaves only the action, category and data to pick the
        // target, so the system resolves it among browsable activities registered for that URI.
        intent.component = null
        intent.selector = null
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            return onFailure(callback, 0, "no activity found to handle zlink_url", mutableMapOf<String?, Any?>())
        }

        onSuccess(callback, mutableMapOf<String?, Any?>(), "success")
    }
}
