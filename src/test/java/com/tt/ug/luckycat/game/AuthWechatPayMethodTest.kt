/*
 * Checks that every bridge callback registered on an AuthWechatPayMethod gets exactly one answer
 * from a successful RefreshTokenEvent sent through the event bus, even when the event is sent
 * twice. The main looper is drained before the answers are checked, so answers posted to it are
 * counted too.
 */
package com.tt.ug.luckycat.game

import android.os.Looper
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.eventbus.LuckycatEventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthWechatPayMethodTest {

    /**
     * Builds a successful token event whose token and open id each answer must echo under data.
     */
    private fun tokenEvent() = RefreshTokenEvent().apply {
        setRefreshResult(true)
        accessToken = "token"
        openId = "open"
    }

    @Test
    fun eachWaitingCallerIsAnsweredOnceByTheTokenEvent() {
        val first = mutableListOf<Map<String, Any>>()
        val second = mutableListOf<Map<String, Any>>()
        val method = AuthWechatPayMethod()
        AuthWechatPayMethod.registerListener(method, XBridgeMethod.Callback { first.add(it) })
        AuthWechatPayMethod.registerListener(method, XBridgeMethod.Callback { second.add(it) })

        LuckycatEventBus.getInstance().sendEvent(tokenEvent())
        // The second event checks that a listener answers only once: each list must still hold a
        // single entry.
        LuckycatEventBus.getInstance().sendEvent(tokenEvent())
        shadowOf(Looper.getMainLooper()).idle()

        for (answers in listOf(first, second)) {
            assertEquals(1, answers.size)
            assertEquals(1, answers[0]["code"])
            assertEquals(mapOf("accessToken" to "token", "openId" to "open"), answers[0]["data"])
        }
    }
}
