/*
 * Robolectric tests of CustomTaskManager against a TestHost that answers requests by path with
 * canned JSON and records what was sent. Each callback stores its outcome in a field, and
 * waitUntil polls those fields until the answer arrives. The cases are: a progress report that
 * leads to an automatic claim, a one-time report with nothing to claim, a refusal made before any
 * request, and an answer without err_no.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

import com.tt.ug.luckycat.game.TestHost
import com.tt.ug.luckycat.game.TestHost.Companion.waitUntil
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomTaskManagerTest {

    /**
     * The fields start null so waitUntil can tell that a callback has fired; JUnit builds a fresh
     * instance for each test, so no value carries over.
     */
    private var progress: TaskProgress? = null
    private var status: TaskStatus? = null
    private var reward: AutoRewardResult? = null
    private var failure: Int? = null

    private val multiCallback = object : IUpdateMultiTimeTaskCallback {
        override fun onSuccess(taskProgress: TaskProgress, autoRewardResult: AutoRewardResult) {
            progress = taskProgress
            reward = autoRewardResult
        }

        override fun onFailed(errCode: Int, errMsg: String) {
            failure = errCode
        }
    }

    private val oneTimeCallback = object : IUpdateOneTimeTaskCallback {
        override fun onSuccess(taskStatus: TaskStatus, autoRewardResult: AutoRewardResult) {
            status = taskStatus
            reward = autoRewardResult
        }

        override fun onFailed(errCode: Int, errMsg: String) {
            failure = errCode
        }
    }

    /** A report_progress answer: the steps as (step_value, step_status), 10 gold each. */
    private fun progressAnswer(value: Int, target: Int, vararg steps: Pair<Int, Int>): String {
        val array = JSONArray()
        steps.forEach {
            array.put(JSONObject().put("step_value", it.first).put("step_status", it.second)
                .put("reward_type", "gold").put("reward_amount", 10))
        }
        val data = JSONObject().put("step_value", value).put("target_value", target).put("receive_method", "auto")
            .put("reward_steps", array)
        return JSONObject().put("err_no", 0).put("err_tips", "").put("data", data).toString()
    }

    @Test
    fun aProgressUpdateThatReachesAStepClaimsItsReward() {
        // Of the three steps at value 7, exactly one is expected to be ready and one already
        // received (10 gold), so an automatic get_reward request should follow the report.
        val host = TestHost(mapOf(
            REPORT to progressAnswer(7, 0, 10 to 0, 5 to 1, 2 to 2),
            GET_REWARD to """{"err_no":0,"err_tips":"","data":{"reward_no":0,"reward_type":"gold","reward_amount":10}}"""
        )).install()

        CustomTaskManager.updateMultiTimeTask("read_news", false, 7, multiCallback)
        waitUntil { reward != null }

        val report = host.requestsTo(REPORT).single().body!!
        assertEquals("read_news", report.getString("task_key"))
        assertEquals(7, report.getInt("step_value"))
        // Steps come back sorted by step_value ascending, whatever their order in the answer.
        assertEquals(listOf(2, 5, 10), progress!!.detailTaskSteps.map { it.stepValue })
        // With target_value 0 the task is expected to be circular and its total to equal the
        // largest step, 10.
        assertTrue(progress!!.isCircle)
        assertEquals(10, progress!!.progressTotalValue)
        assertEquals(1, progress!!.rewardReadyStepCount)
        assertEquals(10, progress!!.rewardReceivedValue)
        assertEquals("read_news", host.requestsTo(GET_REWARD).single().body!!.getString("task_key"))
        assertTrue(reward!!.isSuccess)
        assertEquals(10, reward!!.taskReward!!.rewardAmount)
    }

    @Test
    fun aOneTimeTaskWithNothingReadyClaimsNothing() {
        // A single step at value 0 leaves nothing ready: the status stays 0, no get_reward request
        // is sent and the reward result fails with -103.
        val host = TestHost(mapOf(REPORT to progressAnswer(0, 1, 1 to 0))).install()

        CustomTaskManager.updateOneTimeTaskDone("open_app", false, oneTimeCallback, 1, TaskExtra())
        waitUntil { reward != null }

        assertEquals(0, status!!.rewardStatus)
        assertFalse(reward!!.isSuccess)
        assertEquals(-103, reward!!.code)
        assertTrue(host.requestsTo(GET_REWARD).isEmpty())
    }

    @Test
    fun aRewardTypeWithoutItsTokenIsRefusedBeforeAnyRequest() {
        val host = TestHost(emptyMap()).install()

        // Reward type 1 without its token in the host is refused synchronously with -102, so no
        // waitUntil is needed and the host records no request.
        CustomTaskManager.updateMultiTimeTask("read_news", false, 1, multiCallback, TaskExtra(callbackRewardType = 1, amount = 5))

        assertEquals(-102, failure)
        assertTrue(host.requests.isEmpty())
    }

    @Test
    fun anIllegalAnswerFailsTheUpdate() {
        // The answer has data but no err_no or err_tips, which the manager reports as -100.
        TestHost(mapOf(REPORT to """{"data":{}}""")).install()

        CustomTaskManager.updateMultiTimeTask("read_news", false, 1, multiCallback)
        waitUntil { failure != null }

        assertEquals(-100, failure)
    }

    companion object {
        const val REPORT = "/luckycat/open/v1/custom/report_progress"
        const val GET_REWARD = "/luckycat/open/v1/custom/get_reward"
    }
}
