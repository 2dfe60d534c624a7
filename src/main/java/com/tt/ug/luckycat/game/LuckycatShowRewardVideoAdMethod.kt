/*
 * Bridge handler that starts a reward video ad from a JavaScript request. handle turns the "data"
 * map into a JSONObject, requires an ad_rit in it, starts the ad through LuckyCatConfigManager and
 * answers the call at once. The reward outcome arrives later through RewardVideoAdCallback. That
 * callback reports it as a rewardAdVideoStatusChange event to the same web view rather than
 * through the bridge callback.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.text.TextUtils
import android.webkit.WebView
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.sdk.bytebridge.web.conduct.JsBridge
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONObject

class LuckycatShowRewardVideoAdMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatShowRewardVideoAd"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType,
    ) {
        Logger.d("js-bridge", "$name called with params $params")
        val activity = contextProviderFactory?.provideInstance(Activity::class.java) ?: return onFailure(
            callback, 0, "activity not provided in host"
        )
        val dataParams = params.getMap("data")?.let { XReadableJSONUtils.xReadableMapToJSONObject(it) }
        val view = contextProviderFactory?.provideInstance(IViewListener::class.java)?.webview ?: return onFailure(callback, 0, "webview not provided in host")
        // A missing data map fails with code 2 and error_code 90031. A data map without a usable
        // ad_rit fails with code 3 and error_code 90012. Both send the same error_msg.
        if (dataParams == null) {
            onFailure(callback, 2, "data empty", mapOf(
                "error_code" to 90031,
                "error_msg" to "input_params_empty"
            ))
            return
        }
        val rit = dataParams.optString("ad_rit")
        // optString gives an empty string when ad_rit is absent, so this check catches a missing
        // key as well as an empty value.
        if (TextUtils.isEmpty(rit)){
            onFailure(callback, 3, "failed", mapOf(
                "error_code" to 90012,
                "error_msg" to "input_params_empty"
            ))
            return
        }
        LuckyCatConfigManager.getInstance().startRewardVideoAd(activity, rit, dataParams, "task", RewardVideoAdCallback(dataParams, view))
        // Success here only means the ad was started; JS must listen for rewardAdVideoStatusChange
        // to learn whether the reward was earned.
        onSuccess(callback, mapOf("is_new_version" to true), "success")
    }

    /**
     * Holds the same dataParams object that handle also passed to startRewardVideoAd, so putting
     * is_sub_rit into data changes that shared object.
     */
    class RewardVideoAdCallback(
        private val data: JSONObject,
        private val view: WebView
    ) : IRewardVideoAdCallback {
        override fun onRewardSuccess(rewardData: RewardData) {
            try {
                val result = JSONObject().apply {
                    // The request data is echoed back under extra only when resultCode is 2. For
                    // example, resultCode 2 with isAwardAgain true sends extra.is_sub_rit = true,
                    // and resultCode 1 sends no extra.
                    if (rewardData.resultCode == 2) {
                        data.put(
                            "is_sub_rit",
                            rewardData.isAwardAgain
                        )
                        put("extra", data)
                    }
                    put("is_new_version", true)
                    put("is_award_again", rewardData.isAwardAgain)
                    put("result_code", rewardData.resultCode)
                    put("hit_cache", rewardData.hitCache)
                }
                JsBridge.sendEvent("rewardAdVideoStatusChange", result, view)
            } catch (ex: Exception) {
                // An exception while building or sending the event is only logged, so the web view
                // then receives no status event for this outcome.
                Logger.e("ShowRewardVideoAdMethodV2", ex.message ?: "reward error")
            }
        }

        /**
         * Failures use the same event name as successes, so JS tells them apart by the error_code
         * and sdk_error_code fields. A null errorMsg is sent as an empty string.
         */
        override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
            try {
                val result = JSONObject().apply {
                    put("sdk_error_code", sdkErrorCode)
                    put("error_code", errorCode)
                    put("error_msg", errorMsg ?: "")
                }
                JsBridge.sendEvent("rewardAdVideoStatusChange", result, view)
            } catch (ex: Exception) {
                Logger.e("ShowRewardVideoAdMethodV2", ex.message ?: "reward error")
            }
        }
    }
}
