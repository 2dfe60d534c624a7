/*
 * Starts a local RewardServer and points the config manager's network at it. It then checks that
 * LizardHelper.initSdk fetches the offline package and reports
 * pangrowth_luckycat_res_download_finish with code 0. A BrowserPage on the server's task page
 * serves a file in the package from the unzipped copy and returns null for a file not in it. It
 * also counts one lizard resource in its page stats. The server is stopped in finally, even when
 * an assertion fails.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.luckycat.stubserver.RewardServer
import com.bytedance.ug.sdk.luckycat.api.config.LuckyCatConfig
import com.example.luckycathost.HostConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class OfflineResourceTest {

    @Test
    fun theServersPackageIsListedDownloadedAndUnzippedAndThePageIsServedFromIt() {
        val server = RewardServer().apply { start() }
        try {
            val host = TestHost()
            LuckyCatConfigManager.getInstance().init(RuntimeEnvironment.getApplication(), LuckyCatConfig.Builder()
                .setNetworkConfig(HostConfig.Network(server.baseUrl())).setAppConfig(host).setEventConfig(host).build())
            SettingsManager.applySettings(JSONObject())
            LizardHelper.initSdk()
            // The download runs in the background, so waitUntil polls until its finish event is
            // recorded.
            TestHost.waitUntil { host.eventParams("pangrowth_luckycat_res_download_finish").isNotEmpty() }
            assertEquals(0, host.eventParams("pangrowth_luckycat_res_download_finish").single()!!.getInt("code"))

            val page = BrowserPage(server.taskPageUrl())
            page.runPendingTasks(LoadReason.NEW_PAGE)
            val webView = page.getWebview()!!
            val client = shadowOf(webView).webViewClient
            val script = "${server.baseUrl()}/feoffline/open_fission_falcon_iso/luckycat/resource/js/task.js"
            // The intercepted response's body must equal what the server sends for the same URL.
            val hit = client.shouldInterceptRequest(webView, script)!!
            assertEquals(URL(script).readText(), hit.data.reader().readText())
            // other.js is not in the package, so the request is left to the network.
            assertNull(client.shouldInterceptRequest(webView, script.replace("task.js", "other.js")))
            assertEquals(1, page.pageStats.toJson().getInt("res_count_lizard"))
        } finally {
            server.stop()
        }
    }
}
