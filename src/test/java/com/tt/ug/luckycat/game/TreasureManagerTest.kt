/*
 * Tests TreasureManager's status check and claim against a scripted TestHost. check installs a
 * host that answers treasure_detail with the given data, asks for the status, pumps the looper
 * until a callback fires, and asserts that exactly one GET went out. goReward does the same for a
 * claim schema and renders the callback as text. A claim with ad parameters first plays the host's
 * rewarded video, whose result codes the test sets.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TreasureManagerTest {

    /** Asks for the treasure status with the server giving [data]; returns "status schema" or "fail code msg". */
    private fun check(data: String): String {
        // The data object is wrapped in an err_no 0 envelope, so only its contents vary between
        // tests.
        val host = TestHost(mapOf("task/treasure_detail" to """{"err_no":0,"err_tips":"","data":$data}""")).install()
        var answer: String? = null
        TreasureManager.checkRewardTreasure("treasure", object : ICheckRewardCallback {
            override fun onSuccess(result: CheckRewardResult) {
                answer = "${result.taskStatus} ${result.schema}"
            }

            override fun onFail(code: Int, msg: String?) {
                answer = "fail $code $msg"
            }
        })
        TestHost.waitUntil { answer != null }
        // The URL is the host, the luckycat/open prefix, then v1 and the task path.
        assertEquals(listOf("GET https://reward.test/luckycat/open/v1/task/treasure_detail"), host.requests.map { "$it" })
        return answer!!
    }

    @Test
    fun theBoxWaitsUntilNextTimeAndIsReadyFromIt() {
        // cur_time 100 before next_time 160 gives status 1; once cur_time reaches 160 the status
        // is 0, with the same claim schema.
        assertEquals("1 intent://get_reward?task_key=treasure", check("""{"cur_time":100,"next_time":160}"""))
        assertEquals("0 intent://get_reward?task_key=treasure", check("""{"cur_time":160,"next_time":160}"""))
    }

    @Test
    fun anAdBoxCarriesItsAdIntoTheClaimSchema() {
        val data = """{"cur_time":200,"next_time":160,"treasure_detail":{"is_ad":true,"ad":{"rit":7,"ad_task_key":"treasure_ad"}}}"""
        // Past next_time with is_ad true, the schema gains is_ad=0, the ad task key and the rit 7
        // taken from treasure_detail.ad.
        assertEquals("0 intent://get_reward?task_key=treasure&is_ad=0&ad_task_key=treasure_ad&rit=7", check(data))
    }

    @Test
    fun missingTimesAreReportedAsEmptyData() {
        // With neither time present, the check fails with code 0 and "data empty".
        assertEquals("fail 0 data empty", check("{}"))
    }

    /** Claims the treasure from [context] with [schema]; returns "success extra" or "fail code msg". */
    private fun goReward(context: Context, schema: String): String {
        var answer: String? = null
        TreasureManager.goRewardTreasure(context, schema, object : IGoRewardCallback {
            override fun onSuccess(extra: JSONObject?, exposeView: IExposeView?) {
                answer = "success $extra"
            }

            override fun onFail(code: Int, msg: String?) {
                answer = "fail $code $msg"
            }
        })
        TestHost.waitUntil { answer != null }
        return answer!!
    }

    @Test
    fun aBoxClaimedFromTheApplicationContextReportsItsTimes() {
        // The claim answer uses CurTime and NextTime, which the success extra gives back as
        // cur_time and next_time.
        TestHost(mapOf("task/done/treasure_task" to
                """{"err_no":0,"err_tips":"","data":{"treasure_detail":{"CurTime":100,"NextTime":160}}}""")).install()

        // The schema has no ad parameters, so only the plain treasure_task claim is made, here
        // from the application context.
        assertEquals("success {\"cur_time\":100,\"next_time\":160}",
            goReward(RuntimeEnvironment.getApplication(), "intent://get_reward?task_key=treasure"))
    }

    @Test
    fun aWatchedAdBoxIsRewardedOnceAndNotClaimedAgainAsAPlainTask() {
        val host = TestHost(mapOf(
            "task/done/ad" to """{"err_no":0,"err_tips":"","data":{"reward_amount":10,"reward_type":"gold"}}""",
            "task/treasure_detail" to """{"err_no":0,"err_tips":"","data":{"treasure_detail":{"CurTime":200,"NextTime":800}}}"""
        )).install()
        // The video reports two results for one play.
        host.videoResultCodes = listOf(2, 7)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // The times in the success come from the treasure_detail answer, since no treasure_task
        // claim is made.
        assertEquals("success {\"cur_time\":200,\"next_time\":800}",
            goReward(activity, "intent://get_reward?task_key=treasure&is_ad=0&ad_task_key=treasure_ad&rit=7"))
        // Exactly one done/ad request despite two video results, and no treasure_task claim.
        assertEquals(1, host.requestsTo("/luckycat/open/v1/task/done/ad").size)
        assertTrue(host.requestsTo("/luckycat/open/v1/task/done/treasure_task").isEmpty())
    }
}
