/*
 * Bridge handler that answers with latitude and longitude from LocationManager's cached fixes. It
 * starts no new location request, so a device with no fix yet gets a failure.
 */
package com.tt.ug.luckycat.game

import android.Manifest
import android.content.Context
import android.location.LocationManager
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger

/**
 * Bridge method "luckycatGetLocation": the newest last known location of the enabled providers. It
 * asks for no permission: without the location permission the call fails.
 */
class GetLocationMethod : XCoreBridgeMethod() {
    override fun getName(): String = "luckycatGetLocation"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        val context = contextProviderFactory?.provideInstance(Context::class.java)
            ?: return onFailure(callback, 0, "context not provided in host")
        // Only the fine location permission is checked, so a grant of coarse location alone ends
        // here.
        if (!LuckyCatConfigManager.getInstance().hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return onFailure(callback, 0, "no permission")
        }
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Enabled providers without a fix drop out, and the newest fix by time wins: a gps fix at
        // time 1000 and a network fix at time 2000 give the network one. No fix at all gives
        // "location unavailable".
        val location = locationManager.getProviders(true)
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
            ?: return onFailure(callback, 0, "location unavailable")
        onSuccess(callback, mutableMapOf("latitude" to location.latitude, "longitude" to location.longitude), "success")
    }
}
