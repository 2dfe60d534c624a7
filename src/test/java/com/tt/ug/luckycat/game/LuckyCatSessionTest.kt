/*
 * Shows a TaskTabFragment inside a FragmentActivity and reads the web view out of its container.
 * The first test checks which URL the task tab loads. The second checks that a page pre-rendered
 * by PreRenderManager is taken over by the tab and returned to the cache once the tab's fragment
 * is removed. The activity is destroyed after each test, so no tab is left showing.
 */
package com.tt.ug.luckycat.game

import android.net.Uri
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LuckyCatSessionTest {

    /**
     * Each test gets a new activity that has been created, started and resumed.
     */
    private val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val activity = controller.get()

    /** A tab left showing would keep later tests' pushes away (PUSH_ALREADY_IN_LUCKYCAT). */
    @After
    fun closeTheTab() {
        // Skipped when the activity has already been destroyed.
        if (!activity.isDestroyed) controller.pause().stop().destroy()
    }

    private fun showTab(): TaskTabFragment {
        val tab = TaskTabFragment()
        // commitNow adds the fragment at once, and idling runs the work it posts, so the web view
        // exists when this returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab.getFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return tab
    }

    /** The session's root holds the page's container, whose first child is the web view. */
    private fun webViewOf(tab: TaskTabFragment) = (tab.getContainerView()!!.getChildAt(0) as ViewGroup).getChildAt(0) as WebView

    @Test
    fun theTaskTabShowsTheTaskPage() {
        // task_tab_url points the tab at the test task page, and the load timeout is turned off.
        TestHost(extra = JSONObject().put("task_tab_url", TestHost.TASK_URL).put("enable_webview_time_out", false)).install()
        val webView = webViewOf(showTab())

        val loaded = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("h5.test", loaded.host)
        assertEquals("/luckycat/open_fission_falcon/page/task", loaded.path)
        // The tab adds from=tab to the task URL's query.
        assertEquals("tab", loaded.getQueryParameter("from"))
    }

    @Test
    fun aPreRenderedTaskPageIsTakenByTheSessionAndGivenBack() {
        TestHost(extra = JSONObject().put("task_tab_url", TestHost.TASK_URL).put("enable_webview_time_out", false)).install()
        val made = mutableListOf<BrowserPage>()
        // Pre-rendering is enabled through settings before PreRenderManager is set up.
        SettingsManager.applySettings(JSONObject().put("settings", JSONObject().put("enable_prerender", true)))
        // The factory records each page it makes, so the test can find the one pre-rendered for
        // index 2.
        PreRenderManager.init(PreRenderConfig(listOf(2), 1, object : PageCacheFactory {
            override fun getPage(pageIdx: Int) = BrowserPage(TestHost.TASK_URL).also { made.add(it) }
        }))
        // The main thread goes idle many times; each time the page takes one more step of its setup.
        repeat(8) {
            Handler(Looper.getMainLooper()).post {}
            shadowOf(Looper.getMainLooper()).idle()
        }
        // single() fails unless the factory made exactly one page.
        val preRendered = made.single()
        // A pre-rendered load carries is_prerender=1 in its query.
        assertEquals("1", Uri.parse(shadowOf(preRendered.getWebview()).lastLoadedUrl).getQueryParameter("is_prerender"))

        val tab = showTab()
        // The tab shows the very web view that was pre-rendered, and the cache for index 2 stays
        // empty while the tab holds it.
        assertSame(preRendered.getWebview(), webViewOf(tab))
        assertNull(PreRenderManager.obtainCache(2))

        activity.supportFragmentManager.beginTransaction().remove(tab.getFragment()).commitNow()
        // Removing the fragment detaches the page and puts it back in the cache for index 2.
        assertFalse(preRendered.isAttached)
        assertSame(preRendered, PreRenderManager.obtainCache(2))
    }
}
