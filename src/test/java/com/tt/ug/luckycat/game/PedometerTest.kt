package com.tt.ug.luckycat.game

import android.Manifest
import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Looper
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.ies.xbridge.platform.web.inner.ReadableMapImpl
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class PedometerTest {
    /**
     * This activity is what every bridge call gets as its context.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Calls a bridge method as the page does and gives back "code detail_status is_support has_permission is_init". */
    private fun call(method: XCoreBridgeMethod): String {
        // Bridge methods reach the activity only through the context provider, so it is registered
        // on each call.
        method.contextProviderFactory = XContextProviderFactory().apply { registerHolder(Activity::class.java, activity) }
        var answer = ""
        method.handle(ReadableMapImpl(JSONObject()), object : XBridgeMethod.Callback {
            override fun invoke(data: MutableMap<String, Any>) {
                val d = data["data"] as Map<*, *>
                // detail_status holds spaces, so the expected strings are compared whole.
                answer = "${data["code"]} ${d["detail_status"]} ${d["is_support"]} ${d["has_permission"]} ${d["is_init"]}"
            }
        }, XBridgePlatformType.ALL)
        // With the host's data provider, init first takes the server's time on a worker thread.
        val deadline = System.currentTimeMillis() + 5000
        // If the callback never comes within 5 s, the empty answer fails the assertion that
        // follows.
        while (answer.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return answer
    }

    /** One method: the pedometer's init state lives in process-wide singletons, as in the SDK. */
    @Test
    fun stepCountSupportFollowsPermissionInitAndSensorReadings() {
        val host = TestHost().install()
        // The host grants nothing yet: -6, and all three flags false.
        assertEquals("-6 no activity recognition permission false false false", call(LuckycatIsStepCountSupportMethod()))

        // Xiaomi counts from its own provider, so a missing permission is not what it reports.
        val brand = Build.BRAND
        // Restored right after, so the later calls in this method run with the device's usual
        // brand.
        ShadowBuild.setBrand("Xiaomi")
        assertEquals("-16 pedometer not init false true false", call(LuckycatIsStepCountSupportMethod()))
        ShadowBuild.setBrand(brand)

        // Granted both to the host's config and to the app's shadow, so either permission check
        // passes.
        host.granted.add(Manifest.permission.ACTIVITY_RECOGNITION)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        // The permission is now there, but support is still -16 until init has run.
        assertEquals("-16 pedometer not init false true false", call(LuckycatIsStepCountSupportMethod()))

        val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The sensor must be added before init, or init finds no step counter.
        val stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        shadowOf(sensorManager).addSensor(stepCounter)
        // Until the sensor has given a reading, the device does not count as counting steps.
        assertEquals("-1000 physical pedometer not work false true true", call(PedometerInitMethod()))

        // One reading of 1200 steps is enough for support to turn 1.
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(stepCounter, floatArrayOf(1200f)).build())
        assertEquals("1 pedometer is support true true true", call(LuckycatIsStepCountSupportMethod()))
    }
}
