/*
 * Handles a bridge call from web content that reports a CPM outcome: it converts the "data" map to
 * JSON and passes the outcome to the SDK singleton through onCpmGet or onCpmError. The "result"
 * field picks the branch. A value of 1 carries a cpm value that is parsed into points. A value of
 * 0 carries an error object. A value of -1, which is also the default when the field is missing,
 * is reported as an error. Only a missing data map fails the bridge callback; once data is
 * present, the callback gets success whatever the outcome.
 */
package com.tt.ug.luckycat.game

import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONException
import org.json.JSONObject

class LuckyCatNotifyCpmMethod : XCoreBridgeMethod() {
    override fun getName() = "luckycatNotifyCpm"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "${getName()} called with params $params")
        val data = params.getMap("data")
        // jsonData is null when "data" is absent, and a null conversion result is handled the same
        // way.
        val jsonData: JSONObject? = if (data != null) XReadableJSONUtils.xReadableMapToJSONObject(data) else null
        if (jsonData == null) {
            val customParams = mutableMapOf<String, Any>()
            try {
                customParams["error_code"] = 90031
                customParams["error_msg"] = "input_params_empty"
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }
            // The failure uses bridge code 2 and carries error_code 90031 and error_msg
            // "input_params_empty" as extra fields.
            onFailure(callback, 2, "data empty", customParams)
            return
        }
        // A missing "result" becomes -1 and falls into the last branch, while any other value,
        // such as 2, notifies nothing.
        val result = jsonData.optInt("result", -1)
        if (result == 1) {
            val cpm = jsonData.optString("cpm")
            if (cpm.isNotEmpty()) {
                val goldFull = JSONObject()
                // The cpm string is wrapped under "return_value" because
                // RewardParser.parseReturnValue takes a JSON object rather than a string.
                goldFull.put("return_value", cpm)
                val points = RewardParser.parseReturnValue(goldFull)
                val bizExtra = jsonData.optString("biz_extra")
                var mBizExtra: JSONObject? = null
                // biz_extra is optional, and malformed JSON is ignored, which leaves mBizExtra
                // null while the CPM is still reported.
                if (!TextUtils.isEmpty(bizExtra)) {
                    try {
                        mBizExtra = JSONObject(bizExtra)
                    } catch (ignored: JSONException) {
                    }

                }
                // A parsed value of 0 is treated like a missing cpm and reported as error 90002.
                if (points != 0) {
                    LuckyCatSdk.getInstance().onCpmGet(points, mBizExtra)
                } else {
                    LuckyCatSdk.getInstance().onCpmError(90002, "data empty")
                }
            } else {
                LuckyCatSdk.getInstance().onCpmError(90002, "data empty")
            }
        } else if (result == 0) {
            val errorJson = jsonData.optJSONObject("error")
            // If result is 0 but there is no "error" object, nothing is reported to the SDK.
            if (errorJson != null) {
                val errorCode = errorJson.optString("error_code")
                val errorMsg = errorJson.optString("error_msg")
                try {
                    // error_code is read as a string and then parsed, so a non-numeric code such
                    // as "abc" makes toInt throw; the exception is dropped and no error reaches
                    // the SDK.
                    LuckyCatSdk.getInstance().onCpmError(errorCode.toInt(), errorMsg)
                } catch (ignored: Exception) {
                }

            }
        } else if (result == -1) {
            LuckyCatSdk.getInstance().onCpmError(90002, "result code = -1")
        }
        onSuccess(callback, mutableMapOf(), "success")
    }
}
