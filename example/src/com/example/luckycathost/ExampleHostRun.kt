package com.example.luckycathost

import android.os.Looper
import android.webkit.WebView
import com.bytedance.ug.luckycat.stubserver.RewardServer
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Starts the example host under Robolectric against the reward server stand-in on 127.0.0.1:
 * `mvn -B test -Dtest=ExampleHostRun`. It prints the init callback, the task page URL loaded and the
 * bridge bound.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class ExampleHostRun {

    companion object {
        val server = RewardServer()

        /** Before HostApp starts the SDK, which takes the server's URL. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server.start()
            // build() reads this property when HostApp starts the SDK. Without it, build() throws
            // with the message "set luckycat.base.url".
            System.setProperty(HostConfig.BASE_URL_SETTING, server.baseUrl())
        }
    }

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(TaskTabActivity::class.java).setup().get()
        // Runs the tasks queued on the main looper during setup, so the page has been loaded
        // before the view tree is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Walks the view tree level by level from the decor view and stops when a level has no
        // children. It takes the first WebView found, and if there is none the two lines below log
        // "null".
        val webView = generateSequence(listOf(activity.window.decorView)) { views ->
            views.flatMap { v -> if (v is android.view.ViewGroup) (0 until v.childCount).map(v::getChildAt) else emptyList() }
                .takeIf { it.isNotEmpty() }
        }.flatten().filterIsInstance<WebView>().firstOrNull()
        HostConfig.log("task page loaded: ${webView?.let { shadowOf(it).lastLoadedUrl }}")
        HostConfig.log("bridge bound: ${webView?.let { shadowOf(it).getJavascriptInterface("ByteBridgeNative") != null }}")
        server.stop()
    }
}
