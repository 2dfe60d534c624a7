/*
 * Starts LuckyCatBrowserActivity with a URL as intent data and a title extra. It then checks that
 * the title is shown, that the web view loaded that URL, and that clicking the back button
 * finishes the activity.
 */
package com.bytedance.ug.sdk.luckycat.impl.browser

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.tt.ug.luckycat.game.TestHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LuckyCatBrowserActivityTest {

    @Test
    fun theScreenLoadsTheUrlOfItsIntentAndBackClosesIt() {
        TestHost(extra = JSONObject().put("enable_webview_time_out", false)).install()
        val intent = Intent().setData(Uri.parse("https://h5.test/some/page?a=1")).putExtra("title", "Rules")
        val activity = Robolectric.buildActivity(LuckyCatBrowserActivity::class.java, intent).setup().get()
        // Runs the posted main-thread work so the page load has been issued before the web view is
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Rules", activity.findViewById<TextView>(R.id.title)!!.text.toString())
        // The fragment's root holds the page's container, whose first child is the web view.
        val session = activity.findViewById<ViewGroup>(R.id.browser_fragment)!!.getChildAt(0) as ViewGroup
        val webView = (session.getChildAt(0) as ViewGroup).getChildAt(0) as WebView
        // Only the path and one query parameter are compared, so parameters the activity might add
        // to the URL do not change the outcome.
        val loaded = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("/some/page", loaded.path)
        assertEquals("1", loaded.getQueryParameter("a"))

        activity.findViewById<TextView>(R.id.browser_back_btn)!!.performClick()
        // isFinishing is true as soon as finish has been called, before the activity is destroyed.
        assertTrue(activity.isFinishing)
    }
}
