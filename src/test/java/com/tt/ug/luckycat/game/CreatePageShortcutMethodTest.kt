/*
 * Calls CreatePageShortcutMethod.handle with an empty params map and a context provider that holds
 * an activity. Once the main looper has run, the bridge callback must have received exactly one
 * success answer, with code 1 and result true. A ShortcutResultReceiver is registered by hand for
 * the CREATE_SHORTCUT action, so that the pin result has a receiver to reach.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.os.Looper
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.ies.xbridge.platform.web.inner.ReadableMapImpl
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CreatePageShortcutMethodTest {

    @Test
    fun answersOnceTheLauncherHasPinnedTheShortcut() {
        TestHost().install()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The host app's manifest declares the receiver; this test's manifest does not.
        activity.applicationContext.registerReceiver(ShortcutResultReceiver(),
            IntentFilter("com.bytedance.action.CREATE_SHORTCUT"), Context.RECEIVER_NOT_EXPORTED)
        val method = CreatePageShortcutMethod()
        // Registers the activity as the Context that the method's provider factory hands out.
        method.contextProviderFactory = XContextProviderFactory().apply { registerHolder(Context::class.java, activity) }
        val answers = ArrayList<Map<String, Any>>()

        method.handle(ReadableMapImpl(JSONObject()), object : XBridgeMethod.Callback {
            override fun invoke(data: MutableMap<String, Any>) { answers.add(data) }
        }, XBridgePlatformType.ALL)
        // Runs all posted work, including any broadcast delivery, before the answers are counted.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, answers.size)
        assertEquals(1, answers[0]["code"])
        assertEquals(mapOf("result" to true), answers[0]["data"])
    }
}
