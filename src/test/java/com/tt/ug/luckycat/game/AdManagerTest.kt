package com.tt.ug.luckycat.game

import android.app.Activity
import android.os.Looper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    private lateinit var host: TestHost
    private lateinit var activity: Activity
    private val heard = ArrayList<String>()
    private val listener = object : PushListener {
        override fun onShow() { heard.add("show") }
        override fun onError(errCode: Int, errMsg: String) { heard.add("error $errCode $errMsg") }
        override fun onClose() { heard.add("close") }
        override fun onShowRequested() { heard.add("show requested") }
    }

    @Before
    fun setUp() {
        host = TestHost().install()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** The server settings as LuckyCatServiceImpl.onSettingData hands them on. */
    private fun settings(screenAd: Boolean, rit: String, probability: Int?, total: Int?) {
        val data = JSONObject().put("settings", JSONObject().put("is_show_screen_ad", screenAd))
            .put("rit_map", JSONObject().put("task_key_screen", rit))
        // ad_params is only added when a total is given, and a probability only inside it.
        total?.let { data.put("ad_params", JSONObject().put("screen_total_amount", it)
            .apply { probability?.let { put("screen_show_probability", it) } }) }
        SettingsManager.applySettings(data)
        RitMapStore.saveRitMap(data)
        ScreenAdQuota.updateFromJson(data)
    }

    private fun load(): List<String> {
        heard.clear()
        // Each load is answered on the main looper, so the idle below is needed before heard is
        // read.
        AdManager.loadScreenAd(activity, null, listener, "/task")
        shadowOf(Looper.getMainLooper()).idle()
        return heard.toList()
    }

    /** One method: ScreenAdQuota keeps its count in memory for the day, as the SDK does. */
    @Test
    fun screenAdIsGatedBySwitchRitProbabilityHostAndDailyQuota() {
        // Fresh install: the first settings carry no ad_params, so a load reads the quota before it is known.
        settings(false, "", null, null)
        // Each settings change opens one gate, so each load fails at the next: -1 switch, -2 rit,
        // -3 probability or quota, -5 host.
        assertEquals(listOf("error -1 close"), load())
        settings(true, "", null, null)
        assertEquals(listOf("error -2 no rit"), load())
        settings(true, "901", null, null)
        // With no ad_params the probability is unknown, which reports -1.
        assertEquals(listOf("error -3 probability error -1"), load())
        // The total that arrives later still fills it; the ad shown below needs it.
        settings(true, "901", null, 3)
        // A total alone still leaves the probability unknown.
        assertEquals(listOf("error -3 probability error -1"), load())
        settings(true, "901", 0, 3)
        // Probability 0 never hits and 100 always hits, so the result does not depend on chance.
        assertEquals(listOf("error -3 not hit"), load())
        settings(true, "901", 100, 3)
        host.interceptScreenAd = true
        assertEquals(listOf("error -5 onInterceptScreenAd true"), load())
        host.interceptScreenAd = false

        // A lowered total caps what is left today; the one shown spends it.
        settings(true, "901", 100, 1)
        // A total of 1 leaves one show today.
        assertEquals(listOf("show requested", "show"), load())
        heard.clear()
        // Dismissing the ad's dialog is what reports close.
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("close"), heard)
        // The one show spent the lowered total.
        assertEquals(listOf("error -3 amount is full"), load())
    }
}
