/*
 * Keeps one WeChat token set in a private SharedPreferences file, behind a single instance for the
 * whole process. The set holds an access token, a refresh token and an open ID, plus the time the
 * set was saved. saveToken writes all four values in one edit. The read properties go to the
 * preferences each time and keep no copy of their own.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.content.SharedPreferences

class TokenStore private constructor(ctx: Context) {
    companion object {
        private const val SP_NAME = "spLuckyCatWxToken"
        private const val KEY_ACCESS_TOKEN = "spLuckyCatKeyWxAccessToken"
        private const val KEY_REFRESH_TOKEN = "spLuckyCatKeyWxRefreshToken"
        private const val KEY_OPEN_ID = "spLuckyCatKeyWxOpenId"
        private const val KEY_ACCESS_TOKEN_TIMESTAMP = "spLuckyCatKeyWxAccessTokenTimestamp"

        //利用Double Check Lock构建单例模式
        @Volatile
        private var instance: TokenStore? = null

        @JvmStatic
        fun getInstance(ctx: Context): TokenStore {
            // The check outside the lock skips locking once the instance exists. The second check
            // inside the lock stops two threads that both saw null from building two stores. Only
            // the first caller's context is used; later contexts are ignored.
            if (instance == null) {
                synchronized(TokenStore::class.java) {
                    if (instance == null) {
                        // The application context is kept so that the process-wide instance does
                        // not hold on to an Activity.
                        instance = TokenStore(ctx.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }

    private val prefs: SharedPreferences = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun clearToken() {
        // Removes every key in the file, the timestamp included, so getAccessTokenTimestamp
        // returns 0 afterwards.
        prefs.edit().clear().apply()
    }


    fun saveToken(accessToken: String?, refreshToken: String?, openId: String?) {
        // Passing null for a token removes that key, so its getter then returns null. The
        // timestamp is written on every call. apply() updates memory at once and writes to disk in
        // the background.
        prefs.edit().apply {
            putString(KEY_ACCESS_TOKEN, accessToken)
            // Wall-clock time, so it stays meaningful across a restart.
            putLong(KEY_ACCESS_TOKEN_TIMESTAMP, System.currentTimeMillis())
            putString(KEY_REFRESH_TOKEN, refreshToken)
            putString(KEY_OPEN_ID, openId)
        }.apply()
    }

    val accessToken: String? get() = prefs.getString(KEY_ACCESS_TOKEN, null)
    val refreshToken: String? get() = prefs.getString(KEY_REFRESH_TOKEN, null)
    val openId: String? get() = prefs.getString(KEY_OPEN_ID, null)
    fun getAccessTokenTimestamp(): Long =
        prefs.getLong(KEY_ACCESS_TOKEN_TIMESTAMP, 0L)
}
