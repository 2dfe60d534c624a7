/*
 * Opens RedPacketDoneDialogActivity with a model whose first withdraw task is a WeChat one, taps
 * its withdraw button, and checks where the flow goes next. With a backup key and a saved Alipay
 * account, a take_cash request is posted for the backup task and the result screen is started.
 * Otherwise the flow ends and reports its end statuses as app-log events. InstalledWeChat shadows
 * WXAPIFactory for one test, so that an authorisation answer can be fed in from an intent the test
 * builds.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.impl.LuckyCatServiceImpl
import com.bytedance.ug.sdk.luckycat.impl.red.view.RedPacketDoneDialogActivity
import com.bytedance.ug.sdk.luckycat.impl.withdraw.view.WithDrawResultDialogActivity
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tt.ug.luckycat.game.TestHost.Companion.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

/**
 * The red packet's withdraw: WeChat first (no WeChat app here unless a test installs one, so it fails),
 * then the backup task on Alipay, or the withdraw page when there is no backup.
 */
@RunWith(RobolectricTestRunner::class)
class WithdrawFallbackTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The result screen of a packet whose main withdraw task is a WeChat one, with its button tapped. */
    private fun tapWithdraw(backupTaskKey: String): RedPacketDoneDialogActivity {
        // Slot 0 is the WeChat task for 30 and slot 1 the backup for 50; takeCashType here is 1,
        // while the Alipay request below carries 3.
        val model = RedPacketModel(withdrawDisplay = "立即提现", withdrawTaskKey0 = "newbie_weixin", withdrawAmount0 = 30,
            withDrawTaskKey1 = backupTaskKey, withdrawAmount1 = 50, takeCashType = 1)
        val intent = Intent(app, RedPacketDoneDialogActivity::class.java).putExtra("model", model)
        val done = Robolectric.buildActivity(RedPacketDoneDialogActivity::class.java, intent).setup().get()
        done.findViewById<View>(R.id.pangrowth_dialog_redpacket_done_btn)!!.performClick()
        return done
    }

    @Test
    fun aFailedWechatWithdrawIsRetriedOnAlipayWithTheBackupTask() {
        val host = TestHost(mapOf(TAKE_CASH to """{"err_no":0,"err_tips":"","data":{"take_cash_record_id":"r1"}}""")).install()
        // Saves an Alipay account for the backup to pay to; its first value comes back as
        // account_name in the request.
        AlipayInfoStore.getInstance(app).saveInfo("2088000000000001", "nick", "138****0000", null)

        val done = tapWithdraw(backupTaskKey = "newbie_alipay")
        // The result screen starting marks the end of the asynchronous backup withdraw.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }

        val body = host.requestsTo(TAKE_CASH).single().body!!
        // The request uses take_cash_type 3 with the backup task key and its 50, not the WeChat
        // slot's 30.
        assertEquals(3, body.getInt("take_cash_type"))
        assertEquals("newbie_alipay", body.getString("task_key"))
        assertEquals(50, body.getInt("cash_amount"))
        assertEquals("2088000000000001", body.getString("account_name"))
        val result = shadowOf(app).nextStartedActivity
        assertEquals(WithDrawResultDialogActivity::class.java.name, result.component!!.className)
        assertEquals(50, result.getIntExtra("amount", 0))
        // The result screen gets the backup amount and the Alipay channel.
        assertEquals(WithdrawApi.WithdrawChannel.ALIPAY, result.getSerializableExtra("withdraw_type"))
        assertTrue(done.isFinishing)
    }

    @Test
    fun anEmptyAlipayAnswerFailsTheBackupWithdrawAndEndsTheFlowForTheWithdrawPage() {
        // An empty take_cash answer makes the Alipay step fail.
        val host = TestHost(mapOf(TAKE_CASH to "")).install()
        AlipayInfoStore.getInstance(app).saveInfo("2088000000000001", "nick", "138****0000", null)

        val done = tapWithdraw(backupTaskKey = "newbie_alipay")
        waitUntil { done.isFinishing }

        // The last withdraw_wx_result event carries code -1, and a single red_packet_withdraw_end
        // event reports the Alipay failure.
        assertEquals(-1, host.eventParams("withdraw_wx_result").last()!!.getInt("code"))
        assertEquals("WITHDRAW_FAIL_ALIPAY", host.eventParams("red_packet_withdraw_end").single()!!.getString("end_status"))
    }

    @Test
    fun withoutABackupTaskAFailedWechatWithdrawEndsTheFlowForTheWithdrawPage() {
        val host = TestHost(emptyMap()).install()

        // With an empty backup key no Alipay attempt is made, and the screen is already finishing
        // when the tap returns, with no waiting.
        val done = tapWithdraw(backupTaskKey = "")

        assertTrue(done.isFinishing)
        // Two end events are sent, red_packet_end for the packet and red_packet_withdraw_end for
        // the withdraw, each exactly once.
        assertEquals("STATUS_REWARD_SUCCESS_WITHDRAW_CANCEL_NOT_LOGIN",
            host.eventParams("red_packet_end").single()!!.getString("end_status"))
        assertEquals("WITHDRAW_WX_NO_INSTALL", host.eventParams("red_packet_withdraw_end").single()!!.getString("end_status"))
        assertTrue(host.requestsTo(TAKE_CASH).isEmpty())
    }

    @Test
    @Config(shadows = [InstalledWeChat::class])
    fun aCancelledWechatAuthorisationEndsItsWithdrawAndATokenHandedOverLaterPaysNothing() {
        val host = TestHost().install()
        // WXAuth is given an app id and registered through the shadowed factory before the tap.
        WXAuth.getInstance(app).apply { setAppId("wx123"); regToWX() }
        val service = LuckyCatServiceImpl()
        tapWithdraw(backupTaskKey = "")

        // Writes the extras that a cancelled SendAuth response carries; the shadow's handleIntent
        // rebuilds a SendAuth.Resp from them.
        val cancelled = Bundle().also { SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }.toBundle(it) }
        service.handleWXIntent(app, Intent().putExtras(cancelled), object : IWXAPIEventHandler {
            override fun onReq(req: BaseReq?) {}
            override fun onResp(resp: BaseResp?) {}
        })
        assertEquals("WITHDRAW_WX_AUTH_FAIL", host.eventParams("red_packet_withdraw_end").single()!!.getString("end_status"))

        // The listener of the ended withdraw would toast the token at once, then pay.
        service.transmitWxTokenToSDK("a1", "r1", "o1")
        // A token after the cancel only toasts the auth-fail message, and no take_cash request is
        // posted.
        assertEquals(WithdrawManager.WX_AUTH_FAIL_MSG, ShadowToast.getTextOfLatestToast())
        assertTrue(host.requestsTo(TAKE_CASH).isEmpty())
    }

    companion object {
        /**
         * This is the full path that Request.path gives, as requestsTo needs.
         */
        const val TAKE_CASH = "/reward/customer/take_cash/take_cash"
    }
}

/** WeChat installed: the API the SDK creates sends every request and hands on the answer an intent carries. */
@Implements(WXAPIFactory::class)
class InstalledWeChat {
    companion object {
        /**
         * Every IWXAPI call goes to one proxy: handleIntent rebuilds a SendAuth.Resp from the
         * intent's extras, passes it to the handler's onResp and returns true; other boolean
         * methods return true, int methods 0, and the rest null.
         */
        @JvmStatic
        @Implementation
        fun createWXAPI(context: Context, appId: String?, checkSignature: Boolean): IWXAPI =
            Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
                when {
                    method.name == "handleIntent" ->
                        true.also { (args[1] as IWXAPIEventHandler).onResp(SendAuth.Resp((args[0] as Intent).extras)) }
                    method.returnType == Boolean::class.javaPrimitiveType -> true
                    method.returnType == Int::class.javaPrimitiveType -> 0
                    else -> null
                }
            } as IWXAPI
    }
}
