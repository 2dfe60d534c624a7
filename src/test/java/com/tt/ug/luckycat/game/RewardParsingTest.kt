/*
 * Drives RedDoneApi.doneTask against a TestHost with a canned get-reward answer, and checks how
 * the claim becomes a RedPacketModel or a failure code; it also checks RewardTaskManager's reward
 * parsing. claimRedPacket installs the host, starts the claim and pumps the main looper until
 * either callback has fired. model and failure are per-test fields that start null, so each test
 * sees only its own outcome.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.model.MoneyType
import com.tt.ug.luckycat.game.TestHost.Companion.waitUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardParsingTest {

    private var model: RedPacketModel? = null
    private var failure: Int? = null

    /**
     * The fresh host answers only NewUserRedPacketFlowTest.GET_REWARD, so any other request gets
     * the host's default reply.
     */
    private fun claimRedPacket(answer: String): TestHost {
        val host = TestHost(mapOf(NewUserRedPacketFlowTest.GET_REWARD to answer)).install()
        RedDoneApi.doneTask(emptyMap(), object : ResultCallback3<RedPacketModel> {
            override fun onSuccess(result: RedPacketModel) {
                model = result
            }

            override fun onFail(code: Int, msg: String?) {
                failure = code
            }
        })
        // The callback can come after a worker-thread request, so the looper is pumped until one
        // field is set; waitUntil fails the test after ten seconds.
        waitUntil { model != null || failure != null }
        return host
    }

    @Test
    fun theRedPacketClaimReadsTheRewardAndTheWithdrawTasks() {
        val host = claimRedPacket("""{"code":"RC0","message":"","data":{
            "reward":{"type":"rmb","amount":88},
            "task_done_popup":{"amount":300,"ad_task_key":"excitation_ad","display_btn":"watch","display_tag":"x2",
                "rit_conf":[{"type":5,"id":901}]},
            "redpack":{"take_cash_type":2,"withdraw":{"display_title":"withdraw now","display_btn":"go"},
                "take_cash_list":[{"task_key":"newbie_weixin","cash_amount":30},{"task_key":"newbie_alipay","cash_amount":50},
                    {"task_key":"ignored","cash_amount":70}]}}}""")

        // single() demands exactly one request, and its body must name the newbie_redpack task.
        assertEquals("newbie_redpack", host.requests.single().body!!.getString("task_key"))
        val m = model!!
        // The number after "RC" becomes rewardNo: "RC0" gives 0 here, and RC10009 gives 10009
        // below.
        assertEquals(0, m.rewardNo)
        assertEquals("rmb", m.rewardType)
        assertEquals(88, m.rewardAmount)
        assertEquals(300, m.adAmount)
        // Of rit_conf, only the id 901 is carried into adRit.
        assertEquals(901, m.adRit)
        assertEquals("excitation_ad", m.adTaskKey)
        // A withdraw title takes the button's place and clears the tag.
        assertEquals("withdraw now", m.displayBtn)
        assertEquals("", m.displayTag)
        assertEquals("go", m.withdrawDisplay)
        // Only the first two take_cash_list entries fill the two withdraw slots; the third,
        // "ignored", is dropped.
        assertEquals("newbie_weixin", m.withdrawTaskKey0)
        assertEquals(30, m.withdrawAmount0)
        assertEquals("newbie_alipay", m.withDrawTaskKey1)
        assertEquals(50, m.withdrawAmount1)
        assertEquals(2, m.takeCashType)
    }

    @Test
    fun aClaimAlreadyTakenStillShowsAResult() {
        claimRedPacket("""{"code":"RC10009","message":"taken"}""")

        // RC10009 still arrives through onSuccess, with rewardNo 10009 and a fixed first title.
        assertEquals(10009, model!!.rewardNo)
        assertEquals("恭喜发财", model!!.displayTitleFirst)
    }

    @Test
    fun aFailedClaimReportsItsCode() {
        claimRedPacket("""{"code":"RC10001","message":"no"}""")

        // RC10001, unlike RC10009, goes to onFail with 10001 as its code.
        assertEquals(10001, failure)
    }

    @Test
    fun aRewardFallsBackToTheOldFieldsAndKnowsItsMoneyType() {
        // reward_amount 0 gives way to amount 50, and "cash" is RMB.
        val old = RewardTaskManager.parseReward(JSONObject("""{"reward_amount":0,"amount":50,"amount_type":"cash","content":"c"}"""))
        assertEquals(50, old.amount)
        assertEquals(MoneyType.RMB, old.moneyType)
        assertEquals("c", old.content)

        // A non-zero reward_amount wins over amount, and reward_type "score" reads as GOLD.
        val new = RewardTaskManager.parseReward(JSONObject("""{"reward_amount":20,"amount":50,"reward_type":"score"}"""))
        assertEquals(20, new.amount)
        assertEquals(MoneyType.GOLD, new.moneyType)
        assertNull(RewardTaskManager.parseMoneyType("diamond"))
    }
}
