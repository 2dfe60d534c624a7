package com.tt.ug.luckycat.game

import android.content.Context
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.api.config.LuckyCatConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatNetworkConfig
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The host's network for the pendant tests: each request gets the answer of the first path
 * fragment its url contains (an empty body otherwise), and is kept as "GET url" or "POST url".
 */
class PendantTestHost(private val answers: Map<String, String>) : ILuckyCatNetworkConfig {
    val requests = CopyOnWriteArrayList<String>()

    private fun answer(method: String, url: String): NetResponse {
        requests.add("$method $url")
        val body = answers.entries.firstOrNull { url.contains(it.key) }?.value ?: ""
        return NetResponse(200, "", body, "")
    }

    override fun executeGet(tag: Int, url: String, extraInfo: Map<String, String>?) = answer("GET", url)

    override fun executePost(tag: Int, url: String, param: JSONObject?, postHeader: Map<String, String>?) =
        answer("POST", url)

    override fun addCommonParams(url: String, mainUrl: Boolean) = url

    override fun putCommonParams(commonParams: MutableMap<String, String>?, postMethod: Boolean) {}

    override fun getCommonHeaders(): Map<String, String> = emptyMap()

    override fun getHost() = "https://reward.test"

    override fun getUrlPrefix() = "luckycat/open"

    override fun getPageUrlPrefix() = "page"

    override fun filterUrlOnUIThread(context: Context?, originalUrl: String?) = originalUrl

    override fun getSafeHostList(): List<String> = emptyList()

    /** Hands this network to the SDK, as the host does at init. */
    fun install(): PendantTestHost {
        LuckyCatConfigManager.getInstance().init(
            RuntimeEnvironment.getApplication(),
            LuckyCatConfig.Builder().setNetworkConfig(this).build()
        )
        return this
    }

    companion object {
        /** Runs the main looper until [done] holds; the requests themselves run on worker threads. */
        fun waitFor(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!done()) {
                if (System.currentTimeMillis() > end) fail("timed out")
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
    }
}
