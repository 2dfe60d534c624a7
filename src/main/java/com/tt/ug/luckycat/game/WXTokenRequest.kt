/*
 * Exchanges an authorization code for an access token, a refresh token and an openid by sending a
 * GET to the configured token URL. The result goes to a TokenCallback. run checks the reply in
 * stages, and each failed stage stops with its own error code. WXTokenData is built only when all
 * three fields are non-empty. Every result is posted through the main-looper handler. With a null
 * callback the request still runs, but nothing is reported.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXTokenData
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONObject

class WXTokenRequest(
        private val authCode: String,
        val callback: WxTokenHelper.TokenCallback?
) : Runnable {

    val mainHandler: Handler = Handler(Looper.getMainLooper())

    override fun run() {
        try {
            val url: String = LuckyCatConfigManager.getInstance().weixinAccessTokenUrl
            val response = LuckyCatConfigManager.getInstance().get(20480, "$url?weixin_code=$authCode", null)
            if(response == null) {
                Logger.i("GetWXTokenRequest", "response is null")
                mainHandler.post(Runnable { callback?.onFailure(90110, "response is null") })
                return
            }

            // A non-200 HTTP status is passed on as the error code itself; for example, a 404
            // reply reaches onFailure as 404.
            if (response.code != 200) {
                Logger.i("GetWXTokenRequest", "response error, errCode = ${response.code}")
                mainHandler.post(Runnable { callback?.onFailure(response.code, "response error") })
                return
            }

            if (TextUtils.isEmpty(response.content)) {
                Logger.i("GetWXTokenRequest", "response.content is null")
                mainHandler.post(Runnable { callback?.onFailure(90001, "response content empty") })
                return
            }

            // Content that is not valid JSON throws here and ends in the catch block as code
            // 90003.
            val resp = JSONObject(response.content)

            if (!ResponseChecker.isSuccess(resp)) {
                // optInt and optString fall back to 0 and an empty string when err_no or err_tips
                // is missing.
                val errCode = resp.optInt("err_no")
                val errTips = resp.optString("err_tips")
                Logger.i("GetWXTokenRequest", "response errcode = $errCode, msg = $errTips")
                mainHandler.post(Runnable { callback?.onFailure(errCode, errTips) })
                return
            }

            Logger.i("GetWXTokenRequest", "GetWXTokenRequest : response.content received")
            val dataObject = resp.optJSONObject("data")
            if (dataObject != null) {
                val accessToken = dataObject.optString("access_token")
                val refreshToken = dataObject.optString("refresh_token")
                val openId = dataObject.optString("openid")
                // optString yields an empty string for a missing key, so a reply without openid
                // fails with 90031 even when both tokens are present.
                if (accessToken.isNotEmpty() && refreshToken.isNotEmpty() && openId.isNotEmpty()) {
                    mainHandler.post(Runnable {
                        callback?.onSuccess(WXTokenData(0, "", accessToken, 0, refreshToken, openId, ""))
                    })
                } else {
                    Logger.i("GetWXTokenRequest", "data is null, accessToken empty = ${accessToken.isEmpty()}, refreshToken empty = ${refreshToken.isEmpty()}, openId = $openId")
                    mainHandler.post(Runnable { callback?.onFailure(90031, "data is null or empty.") })
                }
            } else {
                Logger.i("GetWXTokenRequest", "GetWXTokenRequest data is null")
                mainHandler.post(Runnable { callback?.onFailure(90002, "data null") })
            }
        } catch (e: java.lang.Exception) {
            Logger.i("GetWXTokenRequest", "GetWXTokenRequest error: " + e.message)
            mainHandler.post(Runnable { callback?.onFailure(90003, e.toString()) })
        }
    }

    companion object {
        private const val TAG = "GetWXTokenRequest"
    }
}
