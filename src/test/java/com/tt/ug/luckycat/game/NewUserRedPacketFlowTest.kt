/*
 * Walks the new-user red packet through its activities. RedManager.tryShowRedPacket starts
 * RedPacketDialogActivity, and tapping its open button claims the reward from the get_reward path.
 * The outcome is either a RedPacketDoneDialogActivity or an immediate end. Started activities are
 * taken from the application's shadow and built by hand with Robolectric, because a unit test does
 * not launch them on its own. RedEndRecorder collects every end status the flow reports.
 */
package com.tt.ug.luckycat.game

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.redpacket.EndStatus
import com.bytedance.ug.sdk.luckycat.api.redpacket.RedManager
import com.bytedance.ug.sdk.luckycat.api.redpacket.RedManagerTest
import com.bytedance.ug.sdk.luckycat.api.service.IWalletService
import com.bytedance.ug.sdk.luckycat.api.utils.ServiceManager
import com.bytedance.ug.sdk.luckycat.impl.red.view.RedPacketDialogActivity
import com.bytedance.ug.sdk.luckycat.impl.red.view.RedPacketDoneDialogActivity
import com.tt.ug.luckycat.game.TestHost.Companion.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewUserRedPacketFlowTest {

    private val app = RuntimeEnvironment.getApplication()

    private val callback = RedEndRecorder()

    private val ends get() = callback.ends

    @Before
    fun registerWallet() {
        ServiceManager.getInstance().registerService(IWalletService::class.java, WalletService())
    }

    /** Shows the packet as the host's tryShowRedPacket does and taps its open button. */
    private fun openPacket(rewardAnswer: String): RedPacketDialogActivity {
        // The popup list answer sets isPop, so the packet is shown, while the reward answer comes
        // from each test.
        TestHost(mapOf(RedManagerTest.POPUP_LIST to RedManagerTest.popupList(isPop = true),
            GET_REWARD to rewardAnswer)).install()
        RedManager.tryShowRedPacket(app, callback)
        // The dialog starts asynchronously, so waitUntil polls until the application has a started
        // activity.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // nextStartedActivity consumes the intent, so the later peek sees only the next activity
        // to be started.
        val packet = Robolectric.buildActivity(RedPacketDialogActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        packet.findViewById<View>(R.id.fl_pangrowth_luckycat_open)!!.performClick()
        return packet
    }

    @Test
    fun anOpenedPacketIsClaimedAndItsResultEndsWithOk() {
        // Code RC0 is a successful claim with an amount of 88 and a display tag.
        val packet = openPacket("""{"code":"RC0","message":"","data":{"reward":{"type":"rmb","amount":88},
            "task_done_popup":{"display_tag":"x2"}}}""")
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(packet.isFinishing)
        val result: Intent = shadowOf(app).nextStartedActivity
        assertEquals(RedPacketDoneDialogActivity::class.java.name, result.component!!.className)

        val done = Robolectric.buildActivity(RedPacketDoneDialogActivity::class.java, result).setup().get()
        // The amount 88 is shown as 0.88, that is, divided by 100 with two decimals.
        assertEquals("0.88", done.findViewById<TextView>(R.id.pangrowth_dialog_redpacket_done_money_text)!!.text.toString())
        val doneTag = done.findViewById<TextView>(R.id.pangrowth_dialog_redpacket_done_tag)!!
        assertEquals(View.VISIBLE, doneTag.visibility)
        assertEquals("x2", doneTag.text.toString())
        // The done button closes the dialog and ends the flow as STATUS_REWARD_SUCCESS_CLICK_OK.
        done.findViewById<View>(R.id.pangrowth_dialog_redpacket_done_btn)!!.performClick()

        assertTrue(done.isFinishing)
        assertEquals(listOf(EndStatus.STATUS_REWARD_SUCCESS_CLICK_OK), ends)
    }

    @Test
    fun aRefusedClaimEndsTheFlowAsRewardFail() {
        // RC10001 with a message refuses the claim. No done dialog is expected, only an end
        // status.
        val packet = openPacket("""{"code":"RC10001","message":"done before"}""")
        waitUntil { ends.isNotEmpty() }

        assertTrue(packet.isFinishing)
        assertEquals(listOf(EndStatus.STATUS_REWARD_FAIL), ends)
    }

    companion object {
        const val GET_REWARD = "/reward/customer/task/get_reward"
    }
}
