package com.tt.ug.luckycat.game

import android.content.Context
import android.net.Uri
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback
import com.bytedance.ug.sdk.luckycat.api.config.LuckyCatConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAccountConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatEventConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatNetworkConfig
import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import com.bytedance.ug.sdk.luckycat.api.redpacket.IRedPacketConfig
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The host side that the reward tests hand to the SDK: network answers by URL path (a path with no
 * answer gets an empty body), the requests made, the app-log events sent, and a logged-in user.
 */
class RewardsTestHost(private val answers: Map<String, String>, private val autoShowRedPacket: Boolean = false) :
    ILuckyCatNetworkConfig, ILuckyCatEventConfig, ILuckyCatAccountConfig {

    class Request(val url: String, val body: JSONObject?) {
        val path: String get() = Uri.parse(url).path ?: ""
    }

    val requests = CopyOnWriteArrayList<Request>()
    val events = CopyOnWriteArrayList<Pair<String, JSONObject?>>()

    /** Hands this host to the SDK, as the host app's init does. */
    fun install(): RewardsTestHost {
        val config = LuckyCatConfig.Builder()
            .setNetworkConfig(this)
            .setEventConfig(this)
            .setAccountConfig(this)
            .setRedPacketConfig(object : IRedPacketConfig {
                override fun autoShowRedPacket() = autoShowRedPacket
            })
            .build()
        LuckyCatConfigManager.getInstance().init(RuntimeEnvironment.getApplication(), config)
        return this
    }

    fun requestsTo(path: String) = requests.filter { it.path == path }

    fun eventParams(name: String) = events.filter { it.first == name }.map { it.second }

    private fun answer(url: String, body: JSONObject?): NetResponse {
        val request = Request(url, body)
        requests.add(request)
        return NetResponse(200, "", answers[request.path] ?: "", "")
    }

    override fun executeGet(tag: Int, url: String, extraInfo: Map<String, String>?) = answer(url, null)

    override fun executePost(tag: Int, url: String, param: JSONObject?, postHeader: Map<String, String>?) =
        answer(url, param)

    override fun addCommonParams(url: String, mainUrl: Boolean) = url

    override fun putCommonParams(commonParams: Map<String, String>, postMethod: Boolean) {}

    override fun getCommonHeaders(): Map<String, String> = emptyMap()

    override fun getHost() = "https://reward.test"

    override fun getUrlPrefix() = "luckycat/open"

    override fun getPageUrlPrefix() = "luckycat/page"

    override fun filterUrlOnUIThread(context: Context, originalUrl: String): String? = null

    override fun getSafeHostList(): List<String> = emptyList()

    override fun onAppLogEvent(eventName: String, param: JSONObject?) {
        events.add(eventName to param)
    }

    override fun onALogEvent(level: Int, tag: String, info: String, throwable: Throwable?) {}

    override fun onMonitorEvent(monitorEvent: MonitorEvent) {}

    override fun isLogin() = true

    override fun getUid() = 1L

    override fun login(context: Context, platform: String, eventName: String, callback: ILoginCallback) {
        callback.loginSuccess()
    }

    companion object {
        /** Runs the main looper until the condition holds; requests run on the SDK's pool meanwhile. */
        fun waitUntil(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 5000
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
