/*
 * Reports connectivity from ConnectivityManager's active network. isNetworkAvailable only says
 * whether that network is connected, while getNetworkType maps it to a NetworkType: NONE when
 * nothing is connected, WIFI or UNKNOWN by transport type, and a mobile generation from the radio
 * subtype. Both read the system service on each call and keep no state.
 */
package com.bytedance.ug.sdk.luckycat.utils

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

object NetworkUtils {

    enum class NetworkType {
        NONE,
        UNKNOWN,
        MOBILE,
        MOBILE_2G,
        MOBILE_3G,
        MOBILE_3G_H,
        MOBILE_3G_HP,
        MOBILE_4G,
        MOBILE_5G,
        WIFI,
        WIFI_24GHZ,
        WIFI_5GHZ
    }

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the info is null, so the result is false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun getNetworkType(context: Context): NetworkType = getNetworkTypeFast(context)

    /**
     * The active network as the ConnectivityManager reports it, the mobile generation from its
     * subtype; it asks no other service, so the Wi-Fi band is not known and Wi-Fi is WIFI.
     */
    fun getNetworkTypeFast(context: Context): NetworkType {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        // This is checked before the type, so a network that is still connecting counts as NONE,
        // not WIFI or mobile.
        if (info == null || !info.isConnected) {
            return NetworkType.NONE
        }
        // Any transport other than Wi-Fi and mobile, such as Ethernet or Bluetooth, falls to
        // UNKNOWN.
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
            // A subtype not listed below, such as an unknown one, gives plain MOBILE.
            ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN,
                TelephonyManager.NETWORK_TYPE_GSM -> NetworkType.MOBILE_2G
                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NetworkType.MOBILE_3G
                // HSPA variants get their own level above plain 3G, and HSPA+ (HSPAP) gets one
                // above that, so subtype HSDPA gives MOBILE_3G_H.
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_HSPA -> NetworkType.MOBILE_3G_H
                TelephonyManager.NETWORK_TYPE_HSPAP -> NetworkType.MOBILE_3G_HP
                // IWLAN, mobile data carried over Wi-Fi, is reported as 4G.
                TelephonyManager.NETWORK_TYPE_LTE,
                TelephonyManager.NETWORK_TYPE_IWLAN -> NetworkType.MOBILE_4G
                TelephonyManager.NETWORK_TYPE_NR -> NetworkType.MOBILE_5G
                else -> NetworkType.MOBILE
            }
            else -> NetworkType.UNKNOWN
        }
    }
}
