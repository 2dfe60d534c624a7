/*
 * Runs CommonAdLoader.startExcitingVideoAd against a TestHost whose videoResultCodes script what
 * the video reports. The StatusListener's calls are recorded as strings in heard. When the codes
 * include a 2, a payout comes before a rewarded close; when they do not, the ad closes unrewarded.
 * The file also checks that a ContextWrapper around the activity is accepted as the starting
 * context.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.ContextWrapper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonAdLoaderTest {
    private lateinit var host: TestHost
    private lateinit var activity: Activity
    private val heard = ArrayList<String>()
    private val listener = object : StatusListener() {
        override fun onRewarded(isAwardAgain: Boolean) { heard.add("payout") }
        override fun onAdClosed(rewarded: Boolean) { heard.add("closed rewarded=$rewarded") }
        override fun onError(errorCode: Int, msg: String?, sdkErrorCode: Int) { heard.add("error $errorCode") }
    }
    /**
     * The ad request shared by every test; its JSON extra is empty.
     */
    private val request = CommonAdLoader.ExcitingVideoAdRequest("902", JSONObject(), "test")

    @Before
    fun setUp() {
        host = TestHost().install()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun rewardedVideoPaysOutOnlyOnResultCode2() {
        // Codes 6 and 7 with no 2, so the close must come without a payout.
        host.videoResultCodes = listOf(6, 7)
        CommonAdLoader.startExcitingVideoAd(activity, request, listener)
        assertEquals(listOf("closed rewarded=false"), heard)

        heard.clear()
        host.videoResultCodes = listOf(2, 7)
        CommonAdLoader.startExcitingVideoAd(activity, request, listener)
        assertEquals(listOf("payout", "closed rewarded=true"), heard)
    }

    @Test
    fun rewardedVideoStartedFromAContextWrappingTheActivityPlays() {
        host.videoResultCodes = listOf(2, 7)
        CommonAdLoader.startExcitingVideoAd(ContextWrapper(activity), request, listener)
        assertEquals(listOf("payout", "closed rewarded=true"), heard)
    }
}
