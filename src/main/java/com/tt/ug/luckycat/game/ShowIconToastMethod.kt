/*
 * Handles luckycatShowIconToast. It resolves a Context, turns the data map into a JSONObject,
 * packs five fields into a ToastContent and hands it to LuckyCatConfigManager for display. Only a
 * missing context or missing data makes the call fail. The fields themselves are not validated,
 * and success is reported right after the show request.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.api.model.ToastContent
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONException

/**
 * 功能: 展示带图标的 toast
 */
class ShowIconToastMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatShowIconToast"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {

        Logger.d("js-bridge", "$name called with params $params")
        val contextProviderFactory = contextProviderFactory ?: run {
            onFailure(callback, 0, "context not provided in host")
            return
        }
        // Both context lookups fail with code 0, and a missing data map fails with code 2 and
        // error_code 90031, as in the preload handler.
        val context = contextProviderFactory.provideInstance(Context::class.java) ?: run {
            onFailure(callback, 0, "context not provided in host")
            return
        }
        val data = params.getMap("data")?.let {
            XReadableJSONUtils.xReadableMapToJSONObject(it)
        } ?: run {
            val returnParamMap: MutableMap<String, Any> = LinkedHashMap()
            try {
                returnParamMap["error_code"] = 90031
                returnParamMap["error_msg"] = "input_params_empty"
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            onFailure(callback, 2, "data empty", returnParamMap)
            return
        }

        // optString and optInt fill absent keys with an empty string and 0. For example, data
        // holding only toast_title yields an empty image_url and subtitle, and an image_type and
        // display time of 0.
        val image_url = data.optString("image_url")
        val image_type = data.optInt("image_type")
        val toast_title = data.optString("toast_title")
        val toast_title_sub = data.optString("toast_title_sub")
        val toast_display_time = data.optInt("toast_display_time")

        // The arguments are positional, so their order must match the ToastContent constructor.
        val content = ToastContent(
            image_url,
            image_type,
            toast_title,
            toast_title_sub,
            toast_display_time
        )
        //展示 toast
        LuckyCatConfigManager.getInstance().showLuckyCatToast(context, content)
        // Success is sent without waiting for the toast to appear.
        onSuccess(callback, mutableMapOf(), "success")


    }
}
