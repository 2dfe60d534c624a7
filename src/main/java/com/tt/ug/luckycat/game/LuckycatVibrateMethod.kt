/*
 * Handles "luckycatVibrate" with one vibration and always replies success. The "style" field maps
 * light, medium and heavy to amplitudes 50, 125 and 255; a missing or unknown style gives 125. The
 * duration comes from "duration", defaulting to 300 ms. From API 26 a one-shot VibrationEffect
 * carries the amplitude; older devices get only the duration.
 */
package com.tt.ug.luckycat.game

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils

class LuckycatVibrateMethod : XCoreBridgeMethod() {

    /**
     * Read when the method object is constructed, so the config's application must already be set
     * then.
     */
    private val app: Application = LuckyCatConfigManager.getInstance().application
    private val durationMs = 300L
    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        val params = params.getMap("data")?.let { XReadableJSONUtils.xReadableMapToJSONObject(it) }
        // Null when "data" is absent, which selects the 125 default below.
        val style = params?.optString("style")
        val amplitude = when (style) {
            "light" -> 50
            "medium" -> 125
            "heavy" -> 255
            else -> 125
        }

        // The 300 ms default applies when "data" or its "duration" field is absent.
        val duration = params?.optLong("duration", durationMs) ?: if (durationMs > 0) durationMs else durationMs

        // The vibrator comes from the application context, not the calling page.
        val vibrator = app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // For example, {"style":"heavy","duration":100} vibrates for 100 ms at amplitude 255
            // here, or for 100 ms at default strength on older devices.
            vibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude), null)
        } else {
            vibrator.vibrate(duration)
        }
        onSuccess(callback, mutableMapOf<String, Any?>(), "success")
    }

    override fun getName(): String = "luckycatVibrate"

}
