package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TreasureManagerTest {

    /** Asks for the treasure status with the server giving [data]; returns "status schema" or "fail code msg". */
    private fun check(data: String): String {
        // Each check installs a fresh host that answers only the treasure_detail path; `data` goes
        // inside an envelope with err_no 0.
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
        // The callback may arrive after checkRewardTreasure returns, so block until either branch
        // has set an answer.
        TestHost.waitUntil { answer != null }
        // Each check must make exactly one GET and no other request.
        assertEquals(listOf("GET https://reward.test/luckycat/open/v1/task/treasure_detail"), host.requests.map { "$it" })
        return answer!!
    }

    @Test
    fun theBoxWaitsUntilNextTimeAndIsReadyFromIt() {
        // Status is 1 while cur_time is before next_time (100 < 160), and 0 once cur_time reaches
        // it (160 = 160).
        assertEquals("1 intent://get_reward?task_key=treasure", check("""{"cur_time":100,"next_time":160}"""))
        assertEquals("0 intent://get_reward?task_key=treasure", check("""{"cur_time":160,"next_time":160}"""))
    }

    @Test
    fun anAdBoxCarriesItsAdIntoTheClaimSchema() {
        val data = """{"cur_time":200,"next_time":160,"treasure_detail":{"is_ad":true,"ad":{"rit":7,"ad_task_key":"treasure_ad"}}}"""
        // cur_time 200 is past next_time 160, so the box is ready; the ad's ad_task_key and rit
        // are added to the claim schema.
        assertEquals("0 intent://get_reward?task_key=treasure&is_ad=0&ad_task_key=treasure_ad&rit=7", check(data))
    }

    @Test
    fun missingTimesAreReportedAsEmptyData() {
        // With cur_time and next_time absent, the check fails with code 0 and "data empty", even
        // though err_no is 0.
        assertEquals("fail 0 data empty", check("{}"))
    }
}
