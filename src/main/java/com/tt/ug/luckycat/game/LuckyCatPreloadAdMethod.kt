/*
 * Handles the luckycatPreloadAd bridge call from a web page. It resolves a Context from the host's
 * provider factory, reads ad_rit, express_ad_width and ad_type from the data map, and rejects the
 * call early with a distinct failure code for each kind of problem. Once the inputs pass
 * validation and the settings check for the current network type, it looks up a loader by ad_rit,
 * builds the extra request map and starts a preload. Each early-exit path answers the callback and
 * returns; otherwise the answer comes later from the AdPreloadListener.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.NetworkUtils
import org.json.JSONException
import java.util.HashMap
import java.util.UUID

/**
 * 功能: jsb 方法实现：预加载广告
 * 参数：ad_rit： 广告位ID
 * 参数：express_ad_width： 广告宽度，需大于 0
 * 参数：ad_type： 目前只支持 express_ad
 */
class LuckyCatPreloadAdMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatPreloadAd"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.d("js-bridge", "$name called with params $params")
        // A missing factory and a missing Context both fail with code 0 and the same message, so
        // the page cannot tell them apart.
        val contextProviderFactory = contextProviderFactory ?: run {
            onFailure(callback, 0, "context not provided in host")
            return
        }
        val context = contextProviderFactory.provideInstance(Context::class.java) ?: run {
            onFailure(callback, 0, "context not provided in host")
            return
        }

        // The data map is converted to a JSONObject so that the opt getters below can default
        // absent keys. A missing data map fails with code 2 and error_code 90031.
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

        // optString yields an empty string and optInt yields 0 for a missing key, so an absent
        // ad_rit or width is caught by the check below.
        val adRit = data.optString("ad_rit")
        val adWidth = data.optInt("express_ad_width")
        val adType = data.optString("ad_type")

        // For example, ad_rit "123" with width 0 and type "express_ad" fails because the width
        // must be positive, and the type must equal "express_ad" exactly. All three failures use
        // code 3 with the same error_code and error_msg as the empty-data case.
        if (TextUtils.isEmpty(adRit) || adWidth <= 0 || !"express_ad".contentEquals(adType)) {
            val returnParamMap: MutableMap<String, Any> = LinkedHashMap()
            returnParamMap["error_code"] = 90031
            returnParamMap["error_msg"] = "input_params_empty"
            onFailure(
                callback,
                3,
                "params error",
                returnParamMap
            )
            return
        }

        //根据当前是否为 WiFi 判断设置是否允许预加载
        if (!SettingsManager.isExpressAdEnable(NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.WIFI)) {
            // This is reached when SettingsManager reports preloading disabled for the current
            // network; its argument is true only on Wi-Fi. The failure uses code 1 and an empty
            // map.
            Logger.e(name, "settings disable preload ad")
            onFailure(
                callback,
                1,
                "settings disable preload ad",
                LinkedHashMap()
            )
            return
        }
        // The loader is chosen per ad_rit, and an ad_rit with no registered loader fails with code
        // 3, the same code as invalid params.
        val loader = AdLoaderRegistry.getAdLoader(adRit)
        if (loader == null) {
            Logger.e(name, "ad_rit = null")
            onFailure(
                callback,
                3,
                "params error ad rit is null",
                LinkedHashMap()
            )
            return
        }
        // Host-supplied extra user data is copied first, so jf_req_id and media_did, written
        // afterwards, replace any host keys with the same names.
        val adExtData: MutableMap<String, String> = HashMap()
        //通过业务方配置客户端参数
        val extraUserData = LuckyCatConfigManager.getInstance().extraUserData
        if (extraUserData != null) {
            adExtData.putAll(extraUserData)
        }
        // A fresh random UUID gives each preload request its own id.
        adExtData["jf_req_id"] = UUID.randomUUID().toString()
        adExtData["media_did"] = LuckyCatConfigManager.getInstance().deviceId
        // The AdKey takes the width as a float, so 320 becomes 320.0f, with a third value fixed at
        // 0f.
        loader.loadAdWithKey(AdKey(adRit, adWidth.toFloat(), 0f), adExtData, true,
            object : AdPreloadListener {
                override fun onAdPreLoaded(hitcache: Boolean) {
                    val returnParams: MutableMap<String, Any> = LinkedHashMap()
                    // The loader's hitcache flag is passed through unchanged as hit_cache.
                    returnParams["hit_cache"] = hitcache
                    onSuccess(callback, returnParams)
                }

                override fun onAdPreLoadFail(code: Int, msg: String?) {
                    // A null message becomes an empty string so the failure never carries null.
                    // The loader's own code goes into error_code, while the bridge failure code is
                    // -1.
                    val message = msg ?: ""
                    val returnParamMap: MutableMap<String, Any> = LinkedHashMap()
                    returnParamMap["error_code"] = code
                    returnParamMap["error_msg"] = message
                    onFailure(callback, -1, message, returnParamMap)
                }
            })


    }
}
