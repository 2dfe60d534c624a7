package com.tt.ug.luckycat.game

import android.app.Activity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonAdLoaderTest {

    @Test
    fun rewardedVideoPaysOutOnlyOnResultCode2() {
        val host = TestHost().install()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val heard = ArrayList<String>()
        val listener = object : StatusListener() {
            override fun onLoadingChanged(loading: Boolean) { heard.add("payout") }
            override fun onVisibilityChanged(visible: Boolean) { heard.add("closed rewarded=$visible") }
            override fun onError(errorCode: Int, msg: String?, type: Int) { heard.add("error $errorCode") }
        }
        val request = CommonAdLoader.ExcitingVideoAdRequest("902", JSONObject(), "test")

        host.videoResultCodes = listOf(6, 7)
        CommonAdLoader.startExcitingVideoAd(activity, request, listener)
        assertEquals(listOf("closed rewarded=false"), heard)

        heard.clear()
        host.videoResultCodes = listOf(2, 7)
        CommonAdLoader.startExcitingVideoAd(activity, request, listener)
        assertEquals(listOf("payout", "closed rewarded=true"), heard)
    }
}
