package com.tt.ug.luckycat.game

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OfflineResourceTest {

    @Test
    fun aCachedResourceIsServedFromItsNewestVersionAndAMissGoesToTheNetwork() {
        TestHost(extra = JSONObject()).install()
        SettingsManager.applySettings(JSONObject())
        LizardHelper.initSdk()
        // What the downloader leaves: <cacheDir>/lizard/<project>/<group>/<version>/<zip entries>
        for ((version, body) in listOf(2 to "old()", 3 to "new()")) {
            val dir = File(RuntimeEnvironment.getApplication().cacheDir, "lizard/pangle_reward/js/$version/js")
            dir.mkdirs()
            File(dir, "app.js").writeText(body)
        }
        val page = BrowserPage(TestHost.TASK_URL)
        page.runPendingTasks(LoadReason.NEW_PAGE)
        val webView = page.getWebview()!!
        val client = shadowOf(webView).webViewClient
        val prefix = "https://cdn.test/feoffline/open_fission_falcon_iso/luckycat/resource"

        val hit = client.shouldInterceptRequest(webView, "$prefix/js/app.js")!!
        assertEquals("application/x-javascript", hit.mimeType)
        assertEquals("new()", hit.data.reader().readText())
        assertNull(client.shouldInterceptRequest(webView, "$prefix/js/other.js"))
        val stats = page.pageStats.toJson()
        assertEquals(1, stats.getInt("res_count_lizard"))
        assertEquals(1, stats.getInt("res_count_cdn"))
    }
}
