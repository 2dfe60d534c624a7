package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAppConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatNetworkConfig
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import org.json.JSONObject

/** The host's network: records each url asked for and answers every request with [answer]. */
class TestNetworkConfig : ILuckyCatNetworkConfig {
    val urls = ArrayList<String>()
    var answer = ""
    /** The host's common query params, added by addCommonParams when set. */
    var commonQuery: String? = null

    override fun executeGet(tag: Int, url: String, extraInfo: Map<String, String>?): NetResponse {
        urls.add(url)
        return NetResponse(200, "", answer, "")
    }

    override fun executePost(tag: Int, url: String, param: JSONObject?, postHeader: Map<String, String>?) =
        executeGet(tag, url, null)

    override fun addCommonParams(url: String, mainUrl: Boolean) = commonQuery?.let { "$url?$it" } ?: url
    override fun putCommonParams(commonParams: MutableMap<String, String>, postMethod: Boolean) {}
    override fun getCommonHeaders(): Map<String, String>? = null
    override fun getHost() = "https://api.example.com"
    override fun getUrlPrefix() = "luckycat/api"
    override fun getPageUrlPrefix() = "luckycat/page"
    override fun filterUrlOnUIThread(context: Context, originalUrl: String): String? = null
    override fun getSafeHostList(): List<String>? = null
}

/** The host's app info: app id 2, the given device id and extra config. */
class TestAppConfig(private val deviceId: String, private val extra: JSONObject) : ILuckyCatAppConfig {
    override fun getAppId() = 2
    override fun getDeviceId() = deviceId
    override fun getInstallId() = ""
    override fun getOaid() = ""
    override fun getAndroidId() = ""
    override fun openSchema(context: Context, url: String) = false
    override fun getExtraConfig() = extra
    override fun getDebugSettings(): Map<String, Any>? = null
}
