/*
 * Refreshes a WeChat OAuth access token. run builds the refresh_token URL from appId and
 * refreshToken, appends extraParams, executes the GET through LuckyCatConfigManager, and parses
 * the JSON reply. Every outcome is posted to a main-looper Handler: 90001 for an empty body, 90031
 * when access_token, refresh_token or openid is empty, a WxTokenSuccessTask on success, and a
 * WxTokenErrorTask (90003) for any exception. Both posted runnables read callback back from this
 * task.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.UrlUtils
import org.json.JSONObject

class WxTokenRefreshTask(
    private val appId: String,
    private val refreshToken: String,
    val callback: WxTokenHelper.TokenCallback?,
    val extraParams: Map<String, String>? = null,
) : Runnable {
    /**
     * Bound to the main looper, so callbacks always run on the main thread wherever run executes.
     */
    val handler = Handler(Looper.getMainLooper())

    companion object {
        private const val TAG = "RefreshWXTokenRequest"
    }

    override fun run() {
        try {
            var refreshTokenUrl = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=$appId&grant_type=refresh_token&refresh_token=$refreshToken"
            refreshTokenUrl = UrlUtils.appendParams(refreshTokenUrl, extraParams)
            // 同步调用代码如下:
            val response = LuckyCatConfigManager.getInstance().executeGet(refreshTokenUrl, null);
            // isEmpty is true for both null and empty content, so a missing body stops here with
            // 90001 instead of failing in the JSONObject constructor.
            if (TextUtils.isEmpty(response.content)) {
                Logger.i(TAG, "response.content is null")
                handler.post { callback?.onFailure(90001, "response empty") }
                return
            } else {
                Logger.i(TAG, "response.content length = ${response.content.length}")
            }
            val json = JSONObject(response.content)
            val accessToken = json.optString("access_token")
            // This local shadows the constructor's refreshToken, so from here on the name means
            // the new token from the response.
            val refreshToken = json.optString("refresh_token")
            val openId = json.optString("openid")
            // optString returns an empty string and optInt returns 0 for missing keys, so these
            // stay null only if the calls throw.
            var expires_in: Int? = null
            var scope: String? = null
            try {
                scope = json.optString("scope")
                expires_in = json.optInt("expires_in")
            } catch (e: Exception) {
            }
            // Missing keys arrive as empty strings from optString. A reply that holds only error
            // fields therefore fails here with 90031.
            if (accessToken.isNullOrEmpty() || refreshToken.isNullOrEmpty() || openId.isNullOrEmpty()) {
                Logger.d(
                    TAG,
                    "RefreshWXTokenRequest, data is null, accessToken empty = ${accessToken.isNullOrEmpty()}, refreshToken empty = ${refreshToken.isNullOrEmpty()}, openId = $openId"
                )
                handler.post {
                    callback?.onFailure(
                        90031,
                        "data is null or empty or parse failed."
                    )
                }
                return
            } else {
                Logger.d(
                    TAG,
                    "RefreshWXTokenRequest, return success, openId = $openId"
                )
                // Passes this task so the success runnable can reach callback once it runs on the
                // main thread.
                handler.post(
                    WxTokenSuccessTask(
                        accessToken,
                        expires_in,
                        refreshToken,
                        openId,
                        scope,
                        this
                    )
                )
                return
            }
        } catch (e: Exception) {
            // Catches failures from the request and from JSON parsing alike, and reports them
            // through WxTokenErrorTask.
            Logger.i(TAG, "RefreshWXTokenRequest: error: ${e.message}")
            handler.post(WxTokenErrorTask(e, this))
        }
    }

}
