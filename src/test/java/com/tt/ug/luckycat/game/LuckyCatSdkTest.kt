/*
 * Initialises the LuckyCatSdk singleton with TestHost network and app configs and an event config
 * that records monitor events. It then checks three things: the init callback runs once, the
 * ug_sdk_luckycat_init service reports status 1 followed by status 0, and the SDK reports itself
 * initialised.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.config.LuckyCatConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatEventConfig
import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LuckyCatSdkTest {

    @Test
    fun initWithAKnownDeviceIdCallsBackAndReportsStatusZero() {
        val monitored = ArrayList<String>()
        // App log and ALog events are ignored; only monitor events are kept, each as its service
        // name plus status.
        val events = object : ILuckyCatEventConfig {
            override fun onAppLogEvent(eventName: String, param: JSONObject) {}
            override fun onALogEvent(level: Int, tag: String?, info: String?, throwable: Throwable?) {}
            override fun onMonitorEvent(monitorEvent: MonitorEvent) {
                monitored.add("${monitorEvent.serviceName} ${monitorEvent.status}")
            }
        }
        var initCalls = 0
        LuckyCatSdk.getInstance().setInitCallback { initCalls++ }
        LuckyCatSdk.getInstance().init(RuntimeEnvironment.getApplication(), LuckyCatConfig.Builder()
            .setNetworkConfig(TestHost())
            .setAppConfig(TestHost())
            .setEventConfig(events)
            .build())
        assertEquals(1, initCalls)
        // Filtering keeps the order in which the two init reports arrived.
        assertEquals(listOf("ug_sdk_luckycat_init 1", "ug_sdk_luckycat_init 0"), monitored.filter { it.startsWith("ug_sdk_luckycat_init") })
        assertTrue(LuckyCatSdk.getInstance().isInitialized)
    }
}
