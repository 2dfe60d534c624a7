/*
 * Robolectric tests of the WeChat token cache: how long a saved token stays valid, refreshing it
 * through a faked HTTP host, the failure path when refresh gets no answer, and a host-supplied
 * token reaching a waiting bridge call. Each test installs a TestHost mapping request paths to
 * canned bodies, then drives WxTokenHelper or WXAuth, collecting async results through the shared
 * callback. advance() rewinds the stored timestamp instead of waiting real time.
 */
package com.tt.ug.luckycat.game

import android.content.SharedPreferences
import android.net.Uri
import android.os.Looper
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXTokenData
import com.tt.ug.luckycat.game.TestHost.Companion.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WxTokenHelperTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * JUnit builds a new instance per test, so these start null in each test; the callback writes
     * them and waitUntil polls them.
     */
    private var token: WXTokenData? = null
    private var failure: Int? = null

    private val callback = object : WxTokenHelper.TokenCallback {
        override fun onSuccess(data: WXTokenData) {
            token = data
        }

        override fun onFailure(code: Int, msg: String) {
            failure = code
        }

        override fun onOpenWx() {}
    }

    /** Moves the saved token's wall-clock time back by [minutes], as their passing would. */
    private fun advance(minutes: Long) {
        // The prefs field is private, so reflection reads the SharedPreferences that TokenStore's
        // singleton uses.
        val prefs = TokenStore::class.java.getDeclaredField("prefs").also { it.isAccessible = true }
            .get(TokenStore.getInstance(app)) as SharedPreferences
        val key = "spLuckyCatKeyWxAccessTokenTimestamp"
        // Subtracting makes the token look older: advance(89) moves it back 5,340,000 ms. A
        // missing key starts from 0.
        prefs.edit().putLong(key, prefs.getLong(key, 0) - minutes * 60_000).commit()
    }

    @Test
    fun aTokenIsCachedFor90MinutesAndThenRefreshedWithItsRefreshToken() {
        val host = TestHost(mapOf(REFRESH to """{"access_token":"a2","refresh_token":"r2","openid":"o1","expires_in":7200}""")).install()
        WXAuth.getInstance(app).setAppId("wx123")
        // Nothing saved, however short the uptime.
        TokenStore.getInstance(app).clearToken()
        assertFalse(WxTokenHelper.isTokenValid())
        TokenStore.getInstance(app).saveToken("a1", "r1", "o1")

        // 89 minutes is valid and 91 is not, which brackets the 90-minute limit.
        advance(89)
        assertTrue(WxTokenHelper.isTokenValid())
        advance(2)
        assertFalse(WxTokenHelper.isTokenValid())

        WxTokenHelper.refreshTokenWithParams(TokenStore.getInstance(app).refreshToken!!, null, callback)
        waitUntil { token != null }

        assertEquals("a2", token!!.accessToken)
        // single() also checks that the refresh sent exactly one request.
        val url = Uri.parse(host.requestsTo(REFRESH).single().url)
        assertEquals("wx123", url.getQueryParameter("appid"))
        assertEquals("r1", url.getQueryParameter("refresh_token"))
        assertEquals("a2", TokenStore.getInstance(app).accessToken)
        assertEquals("r2", TokenStore.getInstance(app).refreshToken)
        // The clock has now been moved back 92 minutes in total, so staying valid shows the
        // refresh restamped the saved time.
        advance(1)
        assertTrue(WxTokenHelper.isTokenValid())
    }

    @Test
    fun aFailedRefreshFallsBackToAFullAuthorization() {
        TestHost(emptyMap()).install()
        WXAuth.getInstance(app).setAppId("wx123")

        // The empty map gives the refresh request no canned answer, so it fails.
        WxTokenHelper.refreshTokenWithParams("r1", null, callback)
        waitUntil { failure != null }

        // No WeChat API is registered here, so the full authorization fails at once.
        assertEquals(-999, failure)
        assertEquals(null, token)
    }

    @Test
    fun aTokenTheHostHandsInAnswersTheWaitingPageCall() {
        TestHost(emptyMap()).install()
        val answers = mutableListOf<Map<String, Any>>()
        AuthWechatPayMethod.registerListener(AuthWechatPayMethod(), XBridgeMethod.Callback { answers.add(it) })

        WXAuth.getInstance(app).transmitTokenToSDK("a3", "r3", "o3")
        // Idling the main looper runs the posted delivery before the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        // Only the access token and openid go to the page; the refresh token is kept in
        // TokenStore.
        assertEquals(mapOf("accessToken" to "a3", "openId" to "o3"), answers.single()["data"])
        assertEquals("r3", TokenStore.getInstance(app).refreshToken)
    }

    companion object {
        /**
         * Used both as the TestHost response key and to look up recorded requests.
         */
        const val REFRESH = "/sns/oauth2/refresh_token"
    }
}
