/*
 * Answers a web bridge call about the user's Alipay authorization. The reply goes through
 * onSuccess with a map whose auth_result says whether user info was found. handle checks, in this
 * order, that Alipay is installed, that its SDK is usable and that a cached record exists. With no
 * cached record it asks the server, and only if the server fails does it fall back to
 * requestAuthSign. That method gets a sign, runs Alipay authentication, then fetches user info.
 * Each path that finds user info fills user_info and writes the info back to AlipayInfoStore.
 * Auth-step failures still go out through onSuccess, with auth_failed_reason set and auth_result
 * false.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONObject

class AlipayAuthMethod : XCoreBridgeMethod() {
  /**
   * Response map written by handle and by every nested callback in requestAuthSign, which all send
   * it out through onSuccess.
   */
  private val resultMap: MutableMap<String, Any> = mutableMapOf()

  override fun getName(): String {
    return "luckycatAuthAlipayNew"
  }

  override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
    Logger.d(
      "AliPay",
      "CheckAlipayAuthInfoMethod: $name called with params $params"
    )

    // The takeIf lambda is inline, so each return inside it leaves handle itself. Every branch
    // returns, so the elvis onFailure at the end runs only when no Context is provided.
    this.contextProviderFactory?.provideInstance(Context::class.java)?.takeIf {
      // These two keys are set on every call, so each reply starts as not authorized. Only the
      // paths that find user info switch auth_result to true.
      resultMap["openSdkVersion"] = "com.alipay.sdk:alipaysdk-android:15.8.11"
      resultMap["auth_result"] = false
      if (!AlipayAuth.isAlipayInstalled(it)) {
        Logger.d(
          "AliPay",
          "CheckAlipayAuthInfoMethod: " + "alipay not installed."
        )
        resultMap["auth_failed_reason"] = "alipay_not_installed"
        // A missing app is treated as a normal outcome. It replies through onSuccess with
        // auth_result false and a reason, not through onFailure.
        onSuccess(callback, resultMap, "success")
        return
      } else {
        if (!AlipayAuthHelper.isAlipaySdkAvailable()) {
          Logger.d(
            "AliPay",
            "CheckAlipayAuthInfoMethod: " + "alipay api not exist."
          )
          resultMap["auth_failed_reason"] = "alipay_api_not_exist"
          onSuccess(callback, resultMap, "success")
          return
        } else {
          val storeInfo = AlipayInfoStore.getInstance(it).getAlipayInfo()
          // A cached record is used only when it has exactly three entries and a non-empty user
          // id. A null or empty nickname or mobile is allowed and becomes an empty string in the
          // JSON.
          if (storeInfo != null && storeInfo.size == 3 && !storeInfo[0].isNullOrEmpty()) {

            // The check above guarantees entry 0 is non-null here.
            val userId = storeInfo[0]!!
            val nickName = storeInfo[1]
            val mobile = storeInfo[2]
            Logger.d(
              "AliPay",
              "CheckAlipayAuthInfoMethod: getAuthInfo, " +
                " userId = $userId" +
                ", nickName = $nickName" +
                "， mobile = $mobile"
            )
            resultMap["auth_result"] = true
            // user_info is sent as a JSON string, not a nested map, with the keys user_id,
            // nick_name and mobile.
            JSONObject().let { json ->
              json.put("user_id", userId)
              json.put(
                "nick_name",
                if (nickName.isNullOrEmpty()) "" else nickName
              )
              json.put(
                "mobile",
                if (mobile.isNullOrEmpty()) "" else mobile
              )
              resultMap["user_info"] = json.toString()
            }
            onSuccess(callback, resultMap, "success")
            return
          } else {
            // No cached auth info: ask the server first, fall back to a fresh Alipay auth
            AlipayAuthHelper.requestServerAuthInfo(object : ResultCallback2<AlipayUserInfo?> {
              override fun onResult(value: AlipayUserInfo?, errCode: Int, errMsg: String?) {
                // Only errCode 0 counts as success. value is then expected to be non-null, and the
                // !! throws if it is not.
                val success = errCode == 0
                if (success) {
                  resultMap["auth_result"] = true
                  value!!
                  JSONObject().let { json ->
                    json.put("user_id", value!!.userId)
                    json.put(
                      "nick_name",
                      if (value.nickName.isNullOrEmpty()) "" else value.nickName
                    )
                    json.put(
                      "mobile",
                      if (value.accountIdMask.isNullOrEmpty()) "" else value.accountIdMask
                    )
                    resultMap["user_info"] = json.toString()
                  }
                  // The reply goes out before the record is cached. saveInfo uses the Context
                  // captured in handle.
                  onSuccess(callback, resultMap, "success")
                  AlipayInfoStore.getInstance(it).saveInfo(
                    value.userId,
                    value.nickName,
                    value.accountIdMask,
                    value.expireDate
                  )
                  Logger.d(
                    "AliPay",
                    "query auth info from server: " +
                      "userId = " + value.userId +
                      ", nickName = " + value.nickName +
                      "， mobile = " + value.accountIdMask +
                      ", " +
                      " timestamp = " + value.expireDate
                  )
                } else {
                  Logger.d(
                    "AliPay",
                    "query auth info from server failed, request alipay auth. "
                  )
                  // Any non-zero server code starts the full Alipay authorization flow, which
                  // answers the same callback later.
                  requestAuthSign(callback)
                }
              }
            })
            // handle returns at once; the server callback replies asynchronously.
            return
          }
        }
      }
    } ?: onFailure(callback, 0, "alipay: context not provided in host")
  }

  /**
   * Chains three requests (sign, authenticate, user info), each started only when the previous one
   * reports errCode 0. auth_result keeps the false set in handle unless the last step succeeds.
   */
  private fun requestAuthSign(callback: XBridgeMethod.Callback) {
    AlipayAuthHelper.requestSign(object : ResultCallback2<String?> {
      override fun onResult(value: String?, errCode: Int, errMsg: String?) {
        Logger.d(
          "AliPay",
          "request alipay auth, request sign, value = $value" +
            ", errCode = $errCode" +
            ", errMsg = $errMsg"
        )
        when (errCode) {
          // The sign string from the first request is passed straight to authenticate.
          0 -> AlipayAuth.authenticate(
            value,
            object : ResultCallback2<AlipayAuthBean?> {
              override fun onResult(value: AlipayAuthBean?, errCode: Int, errMsg: String?) {
                Logger.d(
                  "AliPay",
                  "errCode = $errCode" +
                    ", errMsg = $errMsg" +
                    ", value = $value"
                )
                // Each known negative code maps to its own auth_failed_reason with the code
                // appended; for example, -3 gives "auth_code_is_null, errCode = -3". Any unlisted
                // code gets the generic auth_failed text.
                when (errCode) {
                  0 -> {
                    Logger.d(
                      "AliPay",
                      "alipay authSuccess, AlipayAuthBean = $value"
                    )
                    // value!! expects authenticate to deliver a bean whenever errCode is 0.
                    AlipayAuthHelper.requestUserInfo(
                      value!!,
                      object : ResultCallback2<AlipayUserInfo?> {
                        override fun onResult(
                          value: AlipayUserInfo?,
                          errCode: Int,
                          errMsg: String?
                        ) {
                          when (errCode) {
                            0 -> {
                              resultMap["auth_result"] = true
                              value!!
                              JSONObject().let { json ->
                                json.put("user_id", value!!.userId)
                                json.put(
                                  "nick_name",
                                  if (value.nickName.isNullOrEmpty()) "" else value.nickName
                                )
                                json.put(
                                  "mobile",
                                  if (value.accountIdMask.isNullOrEmpty()) "" else value.accountIdMask
                                )
                                resultMap["user_info"] = json.toString()
                              }

                              onSuccess(callback, resultMap, "success")

                              // The application context from LuckyCatConfigManager is used here,
                              // because no host context is captured in this callback chain.
                              LuckyCatConfigManager.getInstance().context.let {
                                AlipayInfoStore.getInstance(it).saveInfo(
                                  value.userId,
                                  value.nickName,
                                  value.accountIdMask,
                                  value.expireDate
                                )
                              }

                              Logger.d(
                                "AliPay",
                                "alipay requestUserInfo success" +
                                  ", callback fe: $resultMap"
                              )
                            }
                            else -> {
                              // A user-info failure is reported without its error code, unlike the
                              // authenticate failures below.
                              resultMap["auth_failed_reason"] = "get_user_info_failed"
                              onSuccess(callback, resultMap, "success")
                              Logger.d(
                                "AliPay",
                                "alipay requestUserInfo failed"
                              )
                            }
                          }
                        }
                      })
                  }
                  -5 -> {
                    resultMap["auth_failed_reason"] = "auth_time_out, errCode = $errCode"
                    onSuccess(callback, resultMap, "success")
                  }
                  -4 -> {
                    // Here the reason starts with the callback value's text, which is "null" when
                    // value is null.
                    resultMap["auth_failed_reason"] = value.toString() + ", errCode = $errCode"
                    onSuccess(callback, resultMap, "success")
                  }
                  -3 -> {
                    resultMap["auth_failed_reason"] = "auth_code_is_null, errCode = $errCode"
                    onSuccess(callback, resultMap, "success")
                  }
                  -2 -> {
                    resultMap["auth_failed_reason"] =
                      "can_not_get_current_top_activity, errCode = $errCode"
                    onSuccess(callback, resultMap, "success")
                  }
                  -1 -> {
                    resultMap["auth_failed_reason"] = "get_sign_failed, errCode = $errCode"
                    onSuccess(callback, resultMap, "success")
                  }
                  else -> {
                    resultMap["auth_failed_reason"] = "auth_failed, errCode = $errCode"
                    onSuccess(callback, resultMap, "success")
                  }
                }
              }
            })
          else -> {
            // A failed sign request uses this reason without a code. authenticate's -1 uses the
            // same text with the code appended.
            resultMap["auth_failed_reason"] = "get_sign_failed"
            onSuccess(callback, resultMap, "success")
          }
        }
      }
    })
  }
}
