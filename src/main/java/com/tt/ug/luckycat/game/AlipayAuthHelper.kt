/*
 * Checks whether the Alipay SDK class is present and talks to three luckycat server endpoints for
 * Alipay account binding. Each request method builds its URL from the config manager's current
 * host and hands a Runnable to TaskExecutor, so the HTTP call runs off the caller's thread. Every
 * response is read the same way: err_no and err_tips at the top level, payload under "data", and
 * anything else falls through to a generic failure. The query and sign tasks post their
 * ResultCallback2 results to the main thread through mainHandler, while requestUserInfo calls its
 * callback directly on the executor thread. Failure codes differ by path: -200 for binding, -100
 * for the account query and -1 for the sign request.
 */
package com.tt.ug.luckycat.game

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONObject

object AlipayAuthHelper {

    @SuppressLint("StaticFieldLeak")
    private val configManager = LuckyCatConfigManager.getInstance()

    /**
     * Bound to the main looper, so query and sign callbacks posted through it run on the UI thread
     * rather than the executor thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Suffixes appended to host + "/luckycat/open/v1"; bind is sent as a POST, the other two as
     * GETs.
     */
    private const val bindAccountPath = "/take_cash/bind_alipay_oauth_account"
    private const val queryAccountPath = "/take_cash/alipay_query_account"
    private const val oauthInfoPath = "/take_cash/alipay_oauth_info"

    /**
     * Only probed by reflection; nothing here creates an instance of it.
     */
    private const val alipayAuthTaskClassName = "com.alipay.sdk.app.AuthTask"

    @JvmStatic
    public fun isAlipaySdkAvailable(): Boolean {
        // Class.forName throws when the SDK is not on the classpath; runCatching turns that into a
        // failed Result, so the check returns false instead of crashing.
        val clazz = kotlin.runCatching {
            Class.forName(alipayAuthTaskClassName)
        }
        return clazz.isSuccess
    }

    @JvmStatic
    fun requestServerAuthInfo(serverAuthInfoCallback: ResultCallback2<AlipayUserInfo?>) {
        // The host is read on each call, so a host change applies to the next request.
        val url = "${configManager.host}/luckycat/open/v1$queryAccountPath"
        Logger.d("AliPay", "requestServerAuthInfo url = $url")
        // Returns at once; the result arrives later on the main thread from AuthInfoQueryTask.
        TaskExecutor.execute(AuthInfoQueryTask(url, serverAuthInfoCallback))
    }

    @JvmStatic
    fun requestSign(signCallback: ResultCallback2<String?>) {
        val url = "${configManager.host}/luckycat/open/v1$oauthInfoPath"
        Logger.d("AliPay", "request sign url = $url")
        // On success the callback gets the non-empty auth_info string; otherwise it gets null with
        // code -1.
        val task = SignRequestTask(url, signCallback)
        TaskExecutor.execute(task)
    }

    @JvmStatic
    fun requestUserInfo(
        alipayAuthBean: AlipayAuthBean,
        userInfoICallback: ResultCallback2<AlipayUserInfo?>
    ) {
        val url = configManager.host + "/luckycat/open/v1" + bindAccountPath
        Logger.d("AliPay", "requestUserInfo url = $url")
        // Unlike the other two requests, the callback is invoked on this executor thread, not
        // posted to mainHandler, so callers that touch UI must switch threads themselves.
        TaskExecutor.execute {
            try {
                val queryJsonObject = JSONObject()
                queryJsonObject.put("alipay_UID", alipayAuthBean.userId)
                queryJsonObject.put("auth_code", alipayAuthBean.authCode)
                // Blocking POST of {"alipay_UID": userId, "auth_code": authCode}; it can block
                // here because this lambda already runs off the caller's thread.
                val response =
                    configManager.post(20480, url, queryJsonObject)
                // An empty body counts as no response and drops to the generic -200 failure below.
                val content = if (response.content.isNotEmpty()) {
                    response
                } else {
                    null
                }
                var isSuccess = false
                if (content != null) {
                    // Malformed JSON throws JSONException, which the catch reports as -200.
                    val jsonRoot = JSONObject(content.content)
                    // Only a body with both envelope keys counts as understood; one with err_no
                    // but no err_tips still ends in the generic failure.
                    if (jsonRoot.has("err_no") && jsonRoot.has("err_tips")) {
                        val errCode = jsonRoot.optInt("err_no")
                        val errMsg = jsonRoot.optString("err_tips")
                        Logger.d("AliPay", "alipay requestUserInfo: errCode = $errCode")
                        if (errCode == 0) {
                            // 成功
                            val dataRoot = jsonRoot.optJSONObject("data")
                            val accountIdMask = dataRoot?.optString("account_id_mask")
                            val nickName = dataRoot?.optString("nick_name")
                            val timestamp = dataRoot?.optString("expire_date")
                            Logger.d(
                                "AliPay",
                                "alipay requestUserInfo: data = $dataRoot, userId = $accountIdMask, nickName = $nickName, timestamp = $timestamp"
                            )
                            // optString gives "" for a missing key, so an absent mask also fails
                            // here; data {"nick_name":"x"} yields onResult(null, -200, null).
                            if (!accountIdMask.isNullOrEmpty()) {
                                // The masked account id becomes userId; the accountIdMask property
                                // is left unset.
                                val userInfo = AlipayUserInfo(accountIdMask)
                                userInfo.apply {
                                    this.nickName = nickName
                                    this.expireDate = timestamp
                                }
                                userInfoICallback.onResult(userInfo, 0, null)
                                Logger.d("AliPay", "alipay requestUserInfo, callback success.")
                            } else {
                                userInfoICallback.onResult(null, -200, null)
                                Logger.d("AliPay", "alipay requestUserInfo, callback failed.")
                            }
                        } else {
                            // 失败
                            userInfoICallback.onResult(null, errCode, errMsg)
                        }
                        // Set for every recognized response, success or not, because each branch
                        // above has already reported; this keeps the fallback below from sending a
                        // second result.
                        isSuccess = true
                    }
                }
                if (!isSuccess) {
                    userInfoICallback.onResult(null, -200, "get user info failed.")
                }
                // Logs the raw body on every path that reaches here, including success.
                Logger.d("AliPay", "alipay requestUserInfo, content = ${response.content}")
            } catch (e: Exception) {
                // Network and JSON failures both end up as code -200.
                userInfoICallback.onResult(null, -200, "get user info failed, occurred error")
                Logger.d("AliPay", "alipay requestUserInfo, exception = ${e.message}")
            }
        }
    }

    /**
     * Fetches the account already bound on the server; every outcome is posted to the main thread,
     * and -100 is its only failure code.
     */
    private class AuthInfoQueryTask(
        private val url: String,
        private val callback: ResultCallback2<AlipayUserInfo?>
    ) : Runnable {
        override fun run() {
            try {
                // Blocking GET on the executor thread; if it throws, the catch passes e.message to
                // the callback.
                val response =
                    configManager.get(20480, url)
                val content = if (response.content.isNotEmpty()) {
                    response
                } else {
                    null
                }
                if (content != null) {
                    val jsonRoot = JSONObject(content.content)
                    if (jsonRoot.has("err_no") && jsonRoot.has("err_tips")) {
                        val errCode = jsonRoot.optInt("err_no")
                        val errMsg = jsonRoot.optString("err_tips")
                        if (errCode == 0) {
                            // 成功
                            val dataRoot = jsonRoot.optJSONObject("data")
                            // Unlike requestUserInfo, a missing "data" object gets its own -100
                            // message instead of being treated as an empty mask.
                            if (dataRoot != null) {
                                val accountIdMask = dataRoot.optString("account_id_mask")
                                val nickName = dataRoot.optString("nick_name")
                                val timestamp = dataRoot.optString("expire_date")
                                // As in the bind path, a missing account_id_mask reads as "",
                                // which gives no account and code -100 with a null message.
                                val userInfo = if (!accountIdMask.isNullOrEmpty()) {
                                    AlipayUserInfo(accountIdMask).apply {
                                        this.expireDate = timestamp
                                        this.nickName = nickName
                                    }
                                } else {
                                    null
                                }
                                val msg =
                                    "accountIdMask = $accountIdMask, nickName = $nickName, timestamp = $timestamp"
                                Logger.d("AliPay", msg)
                                if (userInfo == null) {
                                    mainHandler.post {
                                        callback.onResult(null, -100, null)
                                    }
                                } else {
                                    mainHandler.post {
                                        // The logged summary is also passed as the message on
                                        // success, so a non-null message does not mean failure
                                        // here.
                                        callback.onResult(userInfo, 0, msg)
                                    }
                                }
                            } else {
                                mainHandler.post {
                                    callback.onResult(
                                        null,
                                        -100,
                                        "query server alipay auth info, response data is null"
                                    )
                                }
                                Logger.d(
                                    "AliPay",
                                    "query server alipay auth info failed, json object =  $jsonRoot"
                                )
                            }
                        } else {
                            mainHandler.post {
                                callback.onResult(
                                    null,
                                    -100,
                                    "query server alipay auth info failed, errCode  = $errCode, errMsg = $errMsg"
                                )
                            }
                            Logger.d(
                                "AliPay",
                                "query server alipay auth info failed, errCode  = $errCode, errMsg = $errMsg "
                            )
                        }
                        // Returning skips the generic -100 post below once a recognized response
                        // has been answered.
                        return
                    }
                }
                // Reached for an empty body or a JSON object lacking err_no or err_tips; the raw
                // content is echoed in the message.
                mainHandler.post {
                    callback.onResult(
                        null,
                        -100,
                        "content = ${response.content}"
                    )
                }
                Logger.e(
                    "AliPay",
                    "query server alipay auth info failed, response content is ${response.content}"
                )
            } catch (e: Exception) {
                // Posted like every other result in this task, so callers get it on the main
                // thread.
                mainHandler.post {
                    callback.onResult(null, -100, e.message)
                }
                Logger.e(
                    "AliPay",
                    "query server alipay auth info failed, throw exception, msg = ${e.message}"
                )
            }
        }
    }

    /**
     * Fetches the signed auth_info string from the server; every failure reports code -1 with a
     * descriptive message.
     */
    private class SignRequestTask(
        private val url: String,
        private val callback: ResultCallback2<String?>
    ) : Runnable {
        override fun run() {
            try {
                val response =
                    configManager.get(20480, url)
                val content = if (response.content.isNotEmpty()) {
                    response
                } else {
                    null
                }
                if (content != null) {
                    val jsonRoot = JSONObject(content.content)
                    if (jsonRoot.has("err_no") && jsonRoot.has("err_tips")) {
                        val errCode = jsonRoot.optInt("err_no")
                        val errMsg = jsonRoot.optString("err_tips")
                        if (errCode == 0) {
                            // 成功
                            val data = jsonRoot.optJSONObject("data");
                            val sign = data?.optString("auth_info");
                            if (!TextUtils.isEmpty(sign)) {
                                mainHandler.post {
                                    // The !! cannot throw here because the isEmpty check above
                                    // already ruled out null.
                                    callback.onResult(sign!!, 0, null)
                                }
                            } else {
                                mainHandler.post {
                                    // The message embeds the rejected value, e.g. "sign = null"
                                    // when data was absent.
                                    callback.onResult(null, -1, "sign = $sign")
                                }
                            }
                        } else {
                            // 失败
                            mainHandler.post {
                                callback.onResult(null, -1, "errCode = $errCode, errMsg = $errMsg")
                            }
                        }
                        Logger.d("AliPay", "alipay auth, request sign, response content is $jsonRoot")
                        // Returning skips the generic -1 post below once a recognized response has
                        // been answered.
                        return
                    }
                }
                // Covers an empty body or an object missing either envelope key.
                mainHandler.post {
                    callback.onResult(
                        null,
                        -1,
                        "content = ${response.content}"
                    )
                }
                Logger.e(
                    "AliPay",
                    "alipay auth, request sign from server failed, response content is ${response.content}"
                )
            } catch (e: Exception) {
                // Network and parse errors end here, with the exception text folded into the
                // message.
                mainHandler.post {
                    callback.onResult(null, -1, "request sign error, throw exception, msg = ${e.message}")
                }
                Logger.i("AliPay", "alipay requestSign: error: ${e.message}")
            }
        }
    }
}
