/*
 * Robolectric tests of RedManager's red packet flow, with a TestHost serving canned popup/list
 * answers. A flow starts from init when the host asks for automatic showing, or from
 * tryShowRedPacket. It fetches the popup list and opens RedPacketDialogActivity with the parsed
 * model when is_pop is true. It ends with an EndStatus that goes to the caller's callback and is
 * also reported as a red_packet_end event. While a packet is on screen, a further request ends at
 * once as STATUS_SHOWING.
 */
package com.bytedance.ug.sdk.luckycat.api.redpacket

import android.os.Looper
import com.bytedance.ug.sdk.luckycat.impl.red.view.RedPacketDialogActivity
import com.tt.ug.luckycat.game.RedPopupModel
import com.tt.ug.luckycat.game.RedEndRecorder
import com.tt.ug.luckycat.game.TestHost
import com.tt.ug.luckycat.game.TestHost.Companion.waitUntil
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RedManagerTest {

    private val app = RuntimeEnvironment.getApplication()

    private val callback = RedEndRecorder()

    /**
     * The ends delivered to the first caller's recorder, in the order they came.
     */
    private val ends get() = callback.ends

    @Test
    fun autoShowAtInitRunsAsAnInitFlowAndEndsWhenTheServerSaysNotToPop() {
        val host = TestHost(mapOf(POPUP_LIST to popupList(isPop = false)), autoShowRedPacket = true).install()

        RedManager.init()
        // Runs main-looper work that init posted up to 200 ms ahead; the end event is then awaited
        // with waitUntil.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        waitUntil { host.eventParams("red_packet_end").isNotEmpty() }

        assertEquals("SDK_INIT", host.eventParams("red_packet_start").single()!!.getString("enter_from"))
        assertEquals("STATUS_NOT_SHOW", host.eventParams("red_packet_end").single()!!.getString("end_status"))
        assertEquals(listOf(EndStatus.STATUS_NOT_SHOW), host.redPacketEnds.ends)
    }

    @Test
    fun aServerErrorEndsTheFlowUnshown() {
        // An RC1001 code in place of RC0 is an error answer and ends the flow without opening a
        // screen.
        TestHost(mapOf(POPUP_LIST to """{"code":"RC1001","message":"busy"}""")).install()

        RedManager.tryShowRedPacket(app, callback)
        waitUntil { ends.isNotEmpty() }

        assertEquals(listOf(EndStatus.STATUS_NOT_SHOW), ends)
    }

    @Test
    fun aPoppedPacketOpensItsScreenAndHoldsOffOtherRequestsUntilItEnds() {
        val host = TestHost(mapOf(POPUP_LIST to popupList(isPop = true))).install()

        RedManager.tryShowRedPacket(app, callback)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        assertEquals(RedPacketDialogActivity::class.java.name, started.component!!.className)
        assertEquals(5, started.getParcelableExtra<RedPopupModel>("model")!!.amount)

        val second = RedEndRecorder()
        // Asked while the first packet is still on screen, this request ends at once as
        // STATUS_SHOWING and sends no popup request of its own.
        RedManager.tryShowRedPacket(app, second)
        // Ending the first packet frees the manager, so the next request fetches the list again
        // and opens a new screen, making two popup requests in all.
        RedManager.onEnd(EndStatus.STATUS_USER_CANCEL)
        RedManager.tryShowRedPacket(app, callback)
        waitUntil { host.requestsTo(POPUP_LIST).size == 2 && shadowOf(app).peekNextStartedActivity() != null }
        RedManager.onEnd(EndStatus.STATUS_USER_CANCEL)

        // The first recorder served two flows, so it sees both user-cancel ends.
        assertEquals(listOf(EndStatus.STATUS_USER_CANCEL, EndStatus.STATUS_USER_CANCEL), ends)
        assertEquals(listOf(EndStatus.STATUS_SHOWING), second.ends)
    }

    companion object {
        const val POPUP_LIST = "/reward/customer/popup/list"

        /**
         * info is put into the popup as a JSON string, not as a nested object; its pop.amount of 5
         * becomes the model's amount.
         */
        fun popupList(isPop: Boolean): String {
            val info = JSONObject().put("is_pop", isPop).put("is_post_login", true).put("key", "popup_key")
                .put("pop", JSONObject().put("amount", 5))
            val popup = JSONObject().put("type", "newUserRedpack").put("info", info.toString())
            return JSONObject().put("code", "RC0").put("message", "")
                .put("data", JSONObject().put("popup_list", JSONArray().put(popup))).toString()
        }
    }
}
