package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ug.sdk.luckycat.api.config.LuckyCatConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAppConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatEventConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatNetworkConfig
import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment

/**
 * The host's side for the browser tests: app info with the given extra config, a network that
 * answers nothing, and the app-log events it is told, kept in [events].
 */
class BrowserTestHost(private val extra: JSONObject) {
    val events = mutableListOf<Pair<String, JSONObject>>()

    init {
        val config = LuckyCatConfig.Builder()
            .setAppConfig(object : ILuckyCatAppConfig {
                override fun getAppId() = 1
                override fun getDeviceId() = "did-1"
                override fun getInstallId() = "iid-1"
                override fun getOaid() = ""
                override fun getAndroidId() = ""
                override fun openSchema(context: Context, url: String) = false
                override fun getExtraConfig() = extra
                override fun getDebugSettings(): Map<String, Any>? = null
            })
            .setNetworkConfig(object : ILuckyCatNetworkConfig {
                override fun executeGet(tag: Int, url: String, extraInfo: Map<String, String>?) = NetResponse.DEFAULT
                override fun executePost(tag: Int, url: String, param: JSONObject?, postHeader: Map<String, String>?) = NetResponse.DEFAULT
                override fun addCommonParams(url: String, mainUrl: Boolean) = url
                override fun putCommonParams(commonParams: MutableMap<String, String>, postMethod: Boolean) {}
                override fun getCommonHeaders(): Map<String, String>? = null
                override fun getHost() = "https://api.test"
                override fun getUrlPrefix() = "luckycat/open"
                override fun getPageUrlPrefix() = "luckycat/page"
                override fun filterUrlOnUIThread(context: Context, originalUrl: String): String? = null
                override fun getSafeHostList(): List<String> = emptyList()
            })
            .setEventConfig(object : ILuckyCatEventConfig {
                override fun onAppLogEvent(eventName: String, param: JSONObject) {
                    synchronized(events) { events.add(eventName to param) }
                }
                override fun onALogEvent(level: Int, tag: String, info: String, throwable: Throwable?) {}
                override fun onMonitorEvent(monitorEvent: MonitorEvent) {}
            })
            .build()
        LuckyCatConfigManager.getInstance().init(RuntimeEnvironment.getApplication(), config)
    }

    companion object {
        const val TASK_URL = "https://h5.test/luckycat/open_fission_falcon/page/task?from=tab"
    }
}
