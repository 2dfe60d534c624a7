/*
 * Pushes the device's orientation, as yaw, pitch and roll in radians, to a WebView's page at a
 * fixed interval. start posts a self-repeating runnable on the calling thread's looper and
 * registers the accelerometer and magnetometer with this listener. Each accelerometer event
 * combines the latest readings of both sensors into a fresh JSON object in lastData, and every
 * tick the runnable sends that object as an "onGyroscopeChange" event through JsBridge. stop
 * unregisters the sensors, cancels the runnable and clears lastData; it also runs when the WebView
 * has been garbage collected.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.bytedance.sdk.bytebridge.web.conduct.IJsLoadUrlResult
import com.bytedance.sdk.bytebridge.web.conduct.JsBridge
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONObject
import java.lang.ref.WeakReference

class OrientationSensorPusher(val webviewRef: WeakReference<WebView>) : SensorEventListener {
    private lateinit var sensorManager: SensorManager
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable
    // 向H5推的数据
    private var lastData: JSONObject = JSONObject()
    // 加速度计
    private val accelerometerValues = FloatArray(3)
    // 磁力计
    private val magneticValues = FloatArray(3)
    // 转换矩阵
    private val rotationMatrix = FloatArray(9)
    // 三维数组，单位是弧度
    private val orientationAngles = FloatArray(3)

    fun start(context: Context, interval: Int) {
        // Stopping first means a repeated start never leaves a second runnable or a duplicate
        // sensor registration running. An interval outside 1..1000 ms leaves everything stopped.
        stop()
        if (interval in 1..1000) {
            sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            // start must be called on a thread that has a looper, or this throws. The runnable
            // then runs on that thread.
            val looper = Looper.myLooper()!!
            handler = Handler(looper)
            // 定时推送js
            runnable = object : Runnable {
                override fun run() {
                    val webview = webviewRef.get()
                    if (webview != null) {
                        // lastData stays empty until the first accelerometer event, so nothing is
                        // sent before then.
                        if (lastData.length() != 0) {
                            val event = JSONObject()
                            event.put("event", "onGyroscopeChange")
                            event.put("params", lastData)
                            JsBridge.sendEvent("luckycatCommonEvent", event, webview, object : IJsLoadUrlResult {
                                override fun loadUrlResult(result: Int, message: String) {
                                    Logger.d("HardwareGyroscope", "onGyroscopeChange params: $lastData status: $result value: $message")
                                }
                            })
                        }
                        // The runnable reschedules itself, so the push repeats until stop removes
                        // it.
                        handler.postDelayed(this, interval.toLong())
                    } else {
                        // Once the WebView is collected, the sensors are released and the loop
                        // ends.
                        stop()
                    }
                }
            }
            handler.post(runnable)
            // 注册传感器事件
            registerSensors(context, interval)
        }
    }

    fun registerSensors(context: Context, interval: Int): Boolean {
        // Converts the interval into pushes per second to pick a sensor rate. For example, 50 ms
        // gives 20 (UI), 33 ms gives 30 (GAME), 16 ms gives 62 (FASTEST) and 1000 ms gives 1
        // (NORMAL). interval must be nonzero.
        val intervalSpeed = 1000 / interval
        val sensorRate: Int = if (intervalSpeed in 0..9) {
            SensorManager.SENSOR_DELAY_NORMAL
        } else if (intervalSpeed in 10..29) {
            SensorManager.SENSOR_DELAY_UI
        } else if (intervalSpeed in 30..60) {
            SensorManager.SENSOR_DELAY_GAME
        } else {
            SensorManager.SENSOR_DELAY_FASTEST
        }
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // A sensor the device lacks is skipped silently, and the method still returns true.
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let { accelerometer ->
            sensorManager.registerListener(this, accelerometer, sensorRate)
        }
        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)?.let { magneticField ->
            sensorManager.registerListener(this, magneticField, sensorRate)
        }
        return true
    }

    fun stop(): Boolean {
        if (this::sensorManager.isInitialized) {
            sensorManager.unregisterListener(this)
        }
        if (this::handler.isInitialized && this::handler.isInitialized) {
            handler.removeCallbacks(runnable)
        }
        lastData = JSONObject()
        return true
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Only accelerometer events recompute the orientation. Magnetometer events just refresh
        // the stored field vector used by the next computation.
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, accelerometerValues, 0, accelerometerValues.size)
            computeOrientation()
        } else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magneticValues, 0, magneticValues.size)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    fun computeOrientation() {
        // No inclination matrix is needed, so null is passed for it.
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues)
        // 获取绕x轴，y轴，z轴的旋转弧度
        val values = SensorManager.getOrientation(rotationMatrix, orientationAngles)
        // The yaw and pitch from getOrientation are negated before sending, while roll is kept as
        // is.
        val yaw = -values[0]
        val pitch = -values[1]
        val roll = values[2]
        // 最新环境数据
        val data = JSONObject()
        data.put("yaw", yaw)
        data.put("pitch", pitch)
        data.put("roll", roll)
        // A new object replaces lastData instead of mutating it, so a pending send keeps the
        // values it captured.
        lastData = data
    }
}
