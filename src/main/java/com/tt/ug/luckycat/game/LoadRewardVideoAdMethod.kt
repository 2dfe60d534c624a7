/*
 * Exposes a bridge call named luckycatLoadRewardVideoAd that preloads a reward video ad for a web
 * page. handle checks four things in order: the host supplies a Context, an IViewListener returns
 * a web view, params hold a "data" map, and that map has a non-empty "ad_rit". The first missing
 * item ends the call through onFailure with its own code. When all four pass, the request goes to
 * LuckyCatConfigManager.preloadRewardVideoAd. Its anonymous IRewardVideoAdCallback then answers
 * the same bridge callback with either hit_cache or the SDK's error codes.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.text.TextUtils
import android.webkit.WebView
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONException
import org.json.JSONObject

class LoadRewardVideoAdMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatLoadRewardVideoAd"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.d("js-bridge", "$name called with params $params")
        // The Context is looked up first; if the host supplies none, the else branch at the end
        // fails with code 0 before any params are read.
        val applicationContext: Context? = contextProviderFactory?.provideInstance(
            Context::class.java
        )
        if (applicationContext != null) {
            val dataMap = params.getMap("data")
            var data: JSONObject? = null
            if (dataMap != null) {
                // The map becomes a JSONObject so ad_rit can be read with optString and the whole
                // object handed to the preload call.
                data = XReadableJSONUtils.xReadableMapToJSONObject(dataMap)
            }
            val methodChannel: IViewListener? = contextProviderFactory?.provideInstance(
                IViewListener::class.java
            )
            // The web view itself is not used, only its presence is required
            val webView: WebView = methodChannel?.getWebview() ?: run {
                onFailure(callback, 0, "webview not provided in host")
                return
            }
            // A missing "data" map fails with code 2 and error_code 90031, while a present map
            // without ad_rit fails below with code 3 and error_code 90012.
            if (data == null) {
                val errorData: MutableMap<String, Any> = mutableMapOf()
                try {
                    errorData["error_code"] = 90031
                    errorData["error_msg"] = "input_params_empty"
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                onFailure(callback, 2, "data empty", errorData)
                return
            }
            // optString returns an empty string for an absent key, so the isEmpty check covers
            // both a missing and a blank ad_rit.
            var ritId: String = data.optString("ad_rit")
            if (TextUtils.isEmpty(ritId)) {
                val errorData: MutableMap<String, Any> = mutableMapOf()
                try {
                    errorData["error_code"] = 90012
                    errorData["error_msg"] = "input_params_empty"
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                onFailure(callback, 3, "failed", errorData)
                return
            }
            LuckyCatConfigManager.getInstance().preloadRewardVideoAd(
                applicationContext,
                ritId,
                data,
                object : IRewardVideoAdCallback {
                    override fun onRewardSuccess(rewardData: RewardData) {
                        try {
                            val resultData: MutableMap<String, Any> = mutableMapOf()
                            // The success result is a single-entry map, for example {hit_cache:
                            // true} when the ad was served from cache.
                            resultData["hit_cache"] = rewardData.hitCache
                            this@LoadRewardVideoAdMethod.onSuccess(callback, resultData)
                        } catch (e: Exception) {
                            Logger.e(
                                "ShowRewardVideoAdMethodV2",
                                e.message ?: "reward error"
                            )
                        }
                    }

                    override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
                        try {
                            // SDK failures are reported with code -1 and a map of error_code,
                            // error_msg and sdk_error_code; a null errorMsg becomes an empty
                            // string in both the message and the map.
                            this@LoadRewardVideoAdMethod.onFailure(
                                callback, -1,
                                errorMsg ?: "", mutableMapOf<String, Any>().also { it["sdk_error_code"] = sdkErrorCode }
                                    .also { it["error_code"] = errorCode }
                                    .also { it["error_msg"] = errorMsg ?: "" }
                            )
                        } catch (e: Exception) {
                            Logger.e(
                                "luckycatLoadRewardVideoAd",
                                e.message ?: "reward error"
                            )
                        }
                    }

                })
        } else {
            onFailure(callback, 0, "context not provided in host")
        }
    }

}
