/*
 * Builds take-cash requests for two payout channels and hands each to TaskExecutor as a Runnable.
 * Each task POSTs its JSON body to the config host plus TAKE_CASH_PATH, with urlParams appended to
 * the URL. It then parses the reply and reports to the WithdrawCallback through the main-looper
 * handler. Success delivers data.take_cash_record_id, and any other outcome delivers an error code
 * and message. The two tasks read different reply shapes: err_no/err_tips for Alipay and
 * code/message for Weixin.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.ResponseUtils
import com.bytedance.ug.sdk.luckycat.utils.UrlUtils
import org.json.JSONObject
import java.io.Serializable

object WithdrawApi {
    /**
     * Code -1 with the default message is reported whenever the reply gives no usable result,
     * including a zero code that comes without a record id.
     */
    private const val DEFAULT_ERROR_CODE = -1
    private const val defaultErrorMsg = "未知错误"

    private const val TAKE_CASH_PATH = "/reward/customer/take_cash/take_cash"

    /**
     * Serializable so it can be passed in a Bundle or Intent; WithdrawTracker logs its name as
     * main_type.
     */
    enum class WithdrawChannel : Serializable {
        WX, ALIPAY,
    }

    /**
     * The string given to onSuccess is the take_cash_record_id from the reply, whatever the
     * parameter is called.
     */
    interface WithdrawCallback {
        fun onSuccess(token: String)
        fun onFailure(code: Int, msg: String)
    }

    @JvmStatic
    fun withdrawByWeixin(
        amount: Int,
        taskKey: String,
        openId: String,
        accessToken: String,
        urlParams: Map<String, String>,
        reqCallback: WithdrawCallback
    ) {
        // The Weixin credentials go in a nested weixin_access_info object, while Alipay sends its
        // account id flat as account_name; take_cash_type also differs per channel.
        val reqParams = JSONObject().apply {
            put("take_cash_type", 14)
            put("cash_amount", amount)
            put("task_key", taskKey)
            put("weixin_access_info", JSONObject().apply {
                put("openid", openId)
                put("access_token", accessToken)
            })
        }
        TaskExecutor.execute(WeixinWithdrawTask(urlParams, reqParams, reqCallback))
    }

    @JvmStatic
    fun withdrawByAlipay(
        amount: Int,
        taskKey: String,
        alipayUserId: String,
        urlParams: Map<String, String>,
        callback: WithdrawCallback
    ) {
        val reqParams = JSONObject().apply {
            put("take_cash_type", 3)
            put("cash_amount", amount)
            put("task_key", taskKey)
            put("account_name", alipayUserId)
        }
        TaskExecutor.execute(AlipayWithdrawTask(urlParams, reqParams, callback))
    }


    /**
     * Every callback is posted here, so WithdrawCallback methods run on the main thread whichever
     * thread runs the task; each task posts at most one callback.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private class AlipayWithdrawTask(
        private val urlParams: Map<String, String>,
        private val requestBody: JSONObject,
        private val callback: WithdrawCallback
    ) : Runnable {
        override fun run() {
            val response = LuckyCatConfigManager.getInstance().post(
                20480,
                UrlUtils.appendParams(LuckyCatConfigManager.getInstance().host + TAKE_CASH_PATH, urlParams),
                requestBody
            )
            // An absent, empty or non-JSON response, or a body without both err_no and err_tips,
            // reports failure with the default code -1.
            if (response == null || response.content.isEmpty()) {
                mainHandler.post { callback.onFailure(DEFAULT_ERROR_CODE, defaultErrorMsg) }
                return
            }
            response.also {
                // runCatching turns a JSONException from malformed content into null. Because run
                // is inline, the return inside it leaves the whole run() method after posting the
                // failure.
                val json = runCatching { JSONObject(it.content) }.getOrNull()
                    ?.takeIf { jsonObject -> jsonObject.has("err_no") && jsonObject.has("err_tips") }
                    ?: run {
                        mainHandler.post { callback.onFailure(DEFAULT_ERROR_CODE, defaultErrorMsg) }
                        return
                    }
                val errNo = json.optInt("err_no")
                val errMsg = json.optString("err_tips")
                // This is null when data is absent and "" when the key is missing; isNullOrEmpty
                // treats both the same.
                val takeCashRecordId = json.optJSONObject("data")?.optString("take_cash_record_id")

                // A zero code still needs a record id. For example,
                // {"err_no":0,"err_tips":"ok","data":{}} gives onFailure(-1, default message).
                if (errNo == 0) {
                    if (!takeCashRecordId.isNullOrEmpty()) {
                        mainHandler.post { callback.onSuccess(takeCashRecordId).also { Logger.d("AliPay", "withdraw by alipay success.") } }
                    } else {
                        mainHandler.post { callback.onFailure(DEFAULT_ERROR_CODE, defaultErrorMsg).also {
                            Logger.d("AliPay", "withdraw by alipay failed, take_cash_record_id is null, errNo = $errNo, errMsg = $errMsg")
                        } }
                    }
                } else {
                    // Server values pass through unchanged; err_no 5 with err_tips "x" gives
                    // onFailure(5, "x").
                    mainHandler.post { callback.onFailure(errNo, errMsg).also {
                        Logger.d("AliPay", "withdraw by alipay failed, errNo = $errNo, errMsg = $errMsg")
                    } }
                }
            }
        }
    }

    private class WeixinWithdrawTask(
        private val urlParams: Map<String, String>,
        private val requestBody: JSONObject,
        private val callback: WithdrawCallback
    ) : Runnable {
        override fun run() {
            val response = LuckyCatConfigManager.getInstance().post(
                20480,
                UrlUtils.appendParams(LuckyCatConfigManager.getInstance().host + TAKE_CASH_PATH, urlParams),
                requestBody
            )
            // This task expects the "code"/"message" response shape, unlike the Alipay task's
            // err_no/err_tips. A mismatched body yields no callback at all.
            if (response == null || response.content.isEmpty()) {
                mainHandler.post { callback.onFailure(DEFAULT_ERROR_CODE, defaultErrorMsg) }
                return
            }
            response.also {
                (runCatching { JSONObject(it.content) }.getOrNull() ?: run {
                    mainHandler.post { callback.onFailure(DEFAULT_ERROR_CODE, defaultErrorMsg) }
                    return
                })
                    .takeIf { jsonObject -> jsonObject.has("code") && jsonObject.has("message") }
                    ?.run {
                        // Code and message are read from the whole reply object through
                        // ResponseUtils, not straight from the keys checked above.
                        val code = ResponseUtils.getIntErrorCode(this)
                        val msg = ResponseUtils.getMessage(this)
                        val takeCashRecordId = this.optJSONObject("data")?.optString("take_cash_record_id")

                        // The same rule as the Alipay task applies: code 0 without a record id
                        // reports -1 rather than success.
                        if (code == 0) {
                            if (takeCashRecordId.isNullOrEmpty()) {
                                mainHandler.post { callback.onFailure(DEFAULT_ERROR_CODE, defaultErrorMsg) }
                            } else {
                                mainHandler.post { callback.onSuccess(takeCashRecordId) }
                            }
                        } else {
                            mainHandler.post { callback.onFailure(code, msg) }
                        }
                    }
            }
        }
    }
}
