/*
 * Checks the floating pendant's read-reward claim. The process bar answer sets read_task_duration
 * to 1. The view made by FloatPendantApi first fetches the process bar, and after startTask the
 * filled ring posts task/done/read. The wallet service is registered and FloatPendantApi is
 * initialised before the view is created.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.view.View
import com.bytedance.ug.sdk.luckycat.api.service.IWalletService
import com.bytedance.ug.sdk.luckycat.api.utils.ServiceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FloatPendantClaimTest {

    @Test
    fun aFilledRingClaimsTheReadReward() {
        val host = TestHost(mapOf(
            "widget/process_bar" to """{"err_no":0,"err_tips":"","data":{"read_task_duration":1,"read_completed":false}}""",
            "task/done/read" to """{"err_no":0,"err_tips":"","data":{"reward_amount":30,"today_completed":false}}"""
        )).install()
        ServiceManager.getInstance().registerService(IWalletService::class.java, WalletService())
        FloatPendantApi.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(FloatPendantApi.createFloatView(activity, "feed") as View)
        // The ring's length comes from the process bar answer: 1 s instead of the 20 s default.
        TestHost.waitUntil { host.requests.isNotEmpty() }

        FloatPendantApi.startTask("video")
        // waitUntil polls until the second request, the claim, has been recorded.
        TestHost.waitUntil { host.requests.size > 1 }

        // Only the first two requests are compared, so any later requests do not affect the
        // result.
        assertEquals(listOf(
            "GET https://reward.test/luckycat/open/v1/widget/process_bar",
            "POST https://reward.test/luckycat/open/v1/task/done/read"
        ), host.requests.take(2).map { "$it" })
    }
}
