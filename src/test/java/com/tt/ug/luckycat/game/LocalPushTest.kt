/*
 * Exercises LocalPush end to end. The test host answers the message list and message read APIs,
 * and LocalPush.startFromActivity fetches popups from them. The AbsPushCallback records each show,
 * click, dismiss and end as a string in heard. Banners are read from the window manager's shadow,
 * and show-time expiry is reached by advancing the main looper six seconds. The cases cover a tap,
 * a click, a swipe up, expiry, an empty or failed list, interception, and a second run started
 * while a banner shows, and each run must end exactly once.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.push.AbsPushCallback
import com.bytedance.ug.sdk.luckycat.api.push.DismissType
import com.bytedance.ug.sdk.luckycat.api.push.EndStatus
import com.bytedance.ug.sdk.luckycat.api.push.PushModel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocalPushTest {
    private lateinit var host: TestHost
    private lateinit var activity: Activity
    private val heard = ArrayList<String>()
    /**
     * Returned by onIntercept. Setting it to true makes the next run end as PUSH_INTERCEPTED.
     */
    private var intercept = false
    private val callback = object : AbsPushCallback() {
        override fun onIntercept(model: PushModel) = intercept
        override fun onShow(model: PushModel) { heard.add("show ${model.title}") }
        override fun onClick() { heard.add("click") }
        override fun onDismiss(dismissType: DismissType) { heard.add("dismiss $dismissType") }
        override fun onEnd(endStatus: EndStatus) { heard.add("end $endStatus") }
    }

    @Before
    fun setUp() {
        host = TestHost().install()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Marking a message read succeeds in every test.
        host.answers["/luckycat/open/v1/message/read"] = """{"data":{"success":true}}"""
    }

    /**
     * Sets the message list answer. With no popups the list is empty, which ends a run as
     * PUSH_EMPTY.
     */
    private fun messages(vararg popups: JSONObject) {
        host.answers["/luckycat/open/v1/message/list"] =
            JSONObject().put("data", JSONObject().put("popup_list", JSONArray(popups.toList()))).toString()
    }

    /**
     * A popup with no delay and a show_time of 5, which the six-second looper advances below
     * outlast. btn is the button text under test.
     */
    private fun popup(btn: String) = JSONObject().put("key", "signinPush").put("info", JSONObject()
        .put("delay", 0).put("show_time", 5).put("title", "Sign in").put("content", "Coins wait")
        .put("btn", btn).put("schema", "https://device.test/luckycat/page/signin").put("icon_url", ""))

    /** Starts a run and waits, on the main looper, until the host hears of it. */
    private fun start(): List<String> {
        // The loop sleeps and idles the main looper in turn, so work posted from other threads is
        // delivered. The deadline caps the wait at 5 s of wall time.
        heard.clear()
        LocalPush.startFromActivity(activity, callback)
        val deadline = System.currentTimeMillis() + 5000
        while (heard.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return heard.toList()
    }

    /**
     * The banner is the last view added to the activity's window manager.
     */
    private fun banner() = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.last() as LocalPushView

    /**
     * Sends a down and an up at x 50. Equal y values make a tap, while a down at 150 and an up at
     * 20 make an upward swipe.
     */
    private fun touch(view: LocalPushView, downY: Float, upY: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50f, downY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 50f, upY, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pushShownAndClickedReachesTheHost() {
        messages(popup("Receive now"))
        assertEquals(listOf("show Sign in"), start())
        val view = banner()
        // The 11-character button text is cut to its first five characters.
        assertEquals("Recei", view.findViewById<TextView>(R.id.pangrowth_localpush_btn)!!.text.toString())

        heard.clear()
        touch(view, 20f, 20f)
        // A tap gives the click, then a CLICK dismiss, then the matching end, in that order.
        assertEquals(listOf("click", "dismiss CLICK", "end PUSH_DISMISS_CLICK"), heard)
    }

    @Test
    fun bannerClickedBeforeItsShowTimeIsUpEndsOnceAndLeavesTheWindow() {
        messages(popup("Open"))
        start()
        val view = banner()
        heard.clear()
        view.performClick()
        // Running past the show time must add no second dismiss or end after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(listOf("click", "dismiss CLICK", "end PUSH_DISMISS_CLICK"), heard)
        // The clicked banner is also removed from the window.
        assertFalse(view in Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views)
    }

    @Test
    fun buttonTextKeepsAtMostFiveCharacters() {
        val view = LocalPushView(activity)
        view.setBtn("Go")
        assertEquals("Go", view.findViewById<TextView>(R.id.pangrowth_localpush_btn)!!.text.toString())
        view.setBtn("Receive now")
        assertEquals("Recei", view.findViewById<TextView>(R.id.pangrowth_localpush_btn)!!.text.toString())
    }

    @Test
    fun eachRunEndsOnceWithItsStatus() {
        messages()
        // First an empty list, then no list answer at all. Removing the answer makes the list
        // request fail.
        assertEquals(listOf("end PUSH_EMPTY"), start())
        host.answers.remove("/luckycat/open/v1/message/list")
        assertEquals(listOf("end PUSH_API_ERROR"), start())

        messages(popup("Open"))
        intercept = true
        assertEquals(listOf("end PUSH_INTERCEPTED"), start())
        intercept = false

        // Left alone, the banner goes when its show time is up.
        start()
        heard.clear()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(listOf("dismiss NORMAL", "end PUSH_DISMISS_NORMAL"), heard)

        // Swiped up, it ends as the user's cancel, and its show time running out later adds nothing.
        start()
        heard.clear()
        // Swipes from y 150 up to y 20.
        touch(banner(), 150f, 20f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(listOf("dismiss CANCEL", "end PUSH_DISMISS_USER_CANCEL"), heard)

        // A second run started while one is showing ends at once; the first one goes on.
        start()
        heard.clear()
        // Called without idling: the duplicate must end synchronously, before any looper work
        // runs.
        LocalPush.startFromActivity(activity, callback)
        assertEquals(listOf("end PUSH_DUPLICATED"), heard)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // The first banner's expiry still reports its own end afterwards.
        assertEquals("end PUSH_DISMISS_NORMAL", heard.last())
    }
}
