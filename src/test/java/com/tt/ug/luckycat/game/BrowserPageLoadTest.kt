/*
 * Drives a BrowserPage's web view through Robolectric's shadow WebViewClient to check how load
 * failures are shown and recovered. A main-frame error, or an HTTP error on the page's own URL,
 * reveals the retry view, but errors on the page's resources do not. A retry reloads the task page
 * with _csr=1. The file also checks that log_event_v3 links reach the host only when the host
 * enables the old JS bridge. Finally, a load left running past its deadline shows the retry view
 * and reports error code 90071.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bytedance.ug.luckycat_pangle_sdk.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BrowserPageLoadTest {

    /**
     * Builds the task page and runs its NEW_PAGE setup so that the web view exists, then finds the
     * retry view in the web view's parent. Both lookups are non-null assertions, so a layout
     * change fails the test here.
     */
    private fun open(): Pair<WebView, View> {
        val page = BrowserPage(TestHost.TASK_URL)
        page.runPendingTasks(LoadReason.NEW_PAGE)
        val webView = page.getWebview()!!
        return webView to (webView.parent as ViewGroup).findViewById<View>(R.id.retry_view)!!
    }

    /**
     * A minimal request where isForMainFrame is false, so any page-level handling must come from
     * comparing its URL with the page's own.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    /**
     * Feeds the client a 404 response for the URL, as the web view would after a failed HTTP load.
     */
    private fun httpError(webView: WebView, url: String) = shadowOf(webView).webViewClient.onReceivedHttpError(
        webView, request(url), WebResourceResponse("text/html", "utf-8", 404, "Not Found", emptyMap(), null))

    @Test
    fun mainFrameErrorShowsRetryAndRetryReloadsThePage() {
        // The load timeout is switched off, so the only errors in this test are the ones it
        // injects.
        TestHost(extra = JSONObject().put("enable_webview_time_out", false)).install()
        val (webView, retry) = open()
        shadowOf(webView).webViewClient.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host",
            TestHost.TASK_URL)
        assertEquals(View.VISIBLE, retry.visibility)
        // The failed content is replaced by loading about:blank.
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)

        retry.performClick()
        // Advancing the main looper 200 ms lets any delayed reload scheduled by the click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(View.GONE, retry.visibility)
        val reloaded = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("/luckycat/open_fission_falcon/page/task", reloaded.path)
        assertEquals("1", reloaded.getQueryParameter("_csr"))

        httpError(webView, "https://h5.test/static/app.js") // a resource of the page: no retry view
        assertEquals(View.GONE, retry.visibility)
        httpError(webView, "https://h5.test/luckycat/open_fission_falcon/page/task?x=2") // the page itself
        assertEquals(View.VISIBLE, retry.visibility)
    }

    @Test
    fun theOldBridgesLogEventReachesTheHostOnlyWhenTheHostUsesIt() {
        // Runs once with the old bridge on and once with it off. Each pass installs a fresh
        // TestHost, so the recorded events of one pass do not leak into the other.
        for (useOld in listOf(true, false)) {
            val host = TestHost(useOldJsBridge = useOld).install()
            val (webView, _) = open()
            val url = "bytedance://log_event_v3?event=page_click&params=" + Uri.encode("{\"pos\":2}")
            // shouldOverrideUrlLoading returns true only when the old bridge takes the link. The
            // URL-encoded params JSON must arrive at the host with pos equal to 2.
            assertEquals(useOld, shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request(url)))
            assertEquals(if (useOld) listOf(2) else emptyList(), host.eventParams("page_click").map { it!!.getInt("pos") })
        }
    }

    @Test
    fun aLoadStillUnderwayAtTheDeadlineTimesOutWithCode90071() {
        // A deadline value of 1, which the 1.5 s sleep below outlasts.
        val host = TestHost(extra = JSONObject().put("webview_time_out_duration", 1)).install()
        val (webView, retry) = open()
        // In a window, as in the app: the timer's check is posted through the web view.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(webView.parent as View)
        Thread.sleep(1500) // the timer runs on its own thread and posts to the main thread
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, retry.visibility)
        // last() takes the most recent error-page report, and its error_code 90071 identifies the
        // timeout case.
        val shown = host.eventParams("ug_sdk_luckycat_page_error_page_show").last()!!
        assertEquals(90071, shown.getInt("error_code"))
    }
}
