/*
 * Checks RewardParser's JSON readers against small payloads built inline: the encoded return
 * value, the reward with its fallback fields and money type, money formatting, and the toast
 * content. No host or network is installed, since each call works only on the JSONObject it is
 * given.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.model.MoneyType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardParserTest {

    @Test
    fun returnValueIsReadThroughTheSdkCodec() {
        // Round-trips through the codec with its own key, so the test holds for any key; "120"
        // must come back as the int 120.
        val encoded = StringCodec.encode("120", StringCodec.getSecretKey())
        assertEquals(120, RewardParser.parseReturnValue(JSONObject().put("return_value", encoded)))
        // Not encoded, missing, or no answer at all: 0.
        assertEquals(0, RewardParser.parseReturnValue(JSONObject().put("return_value", "120!")))
        assertEquals(0, RewardParser.parseReturnValue(JSONObject()))
        assertEquals(0, RewardParser.parseReturnValue(null))
    }

    @Test
    fun rewardFallsBackToTheOldFieldsAndNamesItsMoney() {
        // reward_amount is 0, so the reward falls back to amount 50, and amount_type "cash" maps
        // to RMB.
        val reward = RewardParser.parseReward(JSONObject("""{"reward_amount":0,"amount":50,"amount_type":"cash","content":"ok"}"""))!!
        assertEquals(50, reward.amount)
        assertEquals(MoneyType.RMB, reward.moneyType)
        assertEquals("ok", reward.content)
        // An empty or "score" type reads as GOLD, while an unknown one such as "diamond" yields
        // null rather than a default.
        assertEquals(MoneyType.GOLD, RewardParser.parseMoneyType(""))
        assertEquals(MoneyType.GOLD, RewardParser.parseMoneyType("score"))
        assertNull(RewardParser.parseMoneyType("diamond"))
        // formatMoney divides by 100 and drops trailing zeros: 300 gives "3", 150 gives "1.5" and
        // 123 gives "1.23".
        assertEquals(listOf("3", "1.5", "1.23"), listOf(300, 150, 123).map { RewardParser.formatMoney(it) })
    }

    @Test
    fun toastContentComesOnlyFromToastConfig() {
        // image_type arrives as the string "2" but is read as the int 2; an absent sub text comes
        // back as an empty string.
        val json = JSONObject("""{"toast_config":{"toast_title":"+50","image_type":"2","toast_display_time":3}}""")
        val toast = RewardParser.parseToastContent(json)!!
        assertEquals(listOf(2, "+50", "", 3), listOf(toast.imageType, toast.text, toast.subText, toast.displayTime))
        // A top-level content field alone gives no toast, because only toast_config is read.
        assertNull(RewardParser.parseToastContent(JSONObject("""{"content":"+50"}""")))
    }
}
