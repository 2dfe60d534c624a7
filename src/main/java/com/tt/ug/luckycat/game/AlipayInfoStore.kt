/*
 * Keeps one set of Alipay account details (user id, nickname, mobile, expiry date) in a private
 * SharedPreferences file and returns them only while they are still valid. One instance per
 * process is created lazily by getInstance. saveInfo writes all four keys in one edit, and clear
 * wipes the file. getAlipayInfo returns the details, or null when no user id is stored or the date
 * has passed.
 */
package com.tt.ug.luckycat.game

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger
import java.text.SimpleDateFormat
import java.util.Date

class AlipayInfoStore private constructor(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(ALIPAY_SP_NAME, Context.MODE_PRIVATE)

    /**
     * Each getter reads prefs on every access, so it sees the latest saved or cleared value.
     */
    private val userId: String?
        get() = prefs.getString(KEY_USER_ID, null)

    private val nickName: String?
        get() = prefs.getString(KEY_NICK_NAME, null)

    private val mobile: String?
        get() = prefs.getString(KEY_MOBILE, null)

    private val timestamp: String?
        get() = prefs.getString(KEY_TIMESTAMP, null)

    fun clear() {
        prefs.edit().clear().apply()
    }

    fun saveInfo(userId: String, nickName: String?, mobile: String?, timestamp: String?) {
        // A null argument removes that key rather than keeping its old value.
        prefs.edit()
            .putString(KEY_USER_ID, userId)
            .putString(KEY_NICK_NAME, nickName)
            .putString(KEY_MOBILE, mobile)
            .putString(KEY_TIMESTAMP, timestamp)
            .apply()
    }

    @SuppressLint("SimpleDateFormat")
    fun getAlipayInfo(): Array<String?>? {
        if (userId.isNullOrEmpty()) {
            Logger.d("AliPay", "getAliPayInfo: userId is null.")
            return null
        }
        // The stored timestamp is a yyyyMMdd date; once today is past it, the info is expired.
        val expired = try {
            // A missing or empty timestamp means the info never expires.
            if (TextUtils.isEmpty(timestamp)) false
            else {
                val dateFormat = SimpleDateFormat("yyyyMMdd")
                // Both sides are compared as yyyyMMdd integers, so a stored date equal to today's
                // number is still valid for the whole day.
                Integer.parseInt(dateFormat.format(Date())) > Integer.parseInt(timestamp!!)
            }
        } catch (e: Exception) {
            Logger.e("AliPay", "getAlipayInfo from sp occurred error: ${e.message}")
            false
        }
        if (expired) {
            Logger.d("AliPay", "getAlipayInfo from sp: expired")
            return null
        }
        // The result holds user id, nickname and mobile, in that order.
        return Array(3) { index ->
            when (index) {
                0 -> userId!!
                1 -> nickName
                2 -> mobile
                else -> throw IllegalArgumentException("getAlipayInfo from sp: error.")
            }
        }
    }

    companion object {

        private const val ALIPAY_SP_NAME = "spLuckyCatAlipay"
        private const val KEY_USER_ID = "spLuckyCatKeyAlipayUserId"
        private const val KEY_NICK_NAME = "spLuckyCatKeyAlipayNickName"
        private const val KEY_MOBILE = "spLuckyCatKeyAlipayMobile"
        private const val KEY_TIMESTAMP = "spLuckyCatKeyAlipayTimestamp"

        @Volatile
        private var instance: AlipayInfoStore? = null

        @JvmStatic
        fun getInstance(ctx: Context): AlipayInfoStore {
            // The second check inside the lock stops two threads that both saw null from each
            // creating an instance.
            if (instance == null) {
                synchronized(AlipayInfoStore::class.java) {
                    if (instance == null) {
                        // Only the application context is kept, not the caller's context.
                        instance = AlipayInfoStore(ctx.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }
}
