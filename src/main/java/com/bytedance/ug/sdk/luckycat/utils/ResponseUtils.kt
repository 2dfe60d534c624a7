/*
 * Reads the error code, error message and a rit_conf id from server JSON responses, falling back
 * to -1, an empty string or null.
 */
package com.bytedance.ug.sdk.luckycat.utils

import org.json.JSONObject

object ResponseUtils {

    /** 错误码 */
    fun getIntErrorCode(response: JSONObject): Int {
        try {
            // err_no wins over code when both exist; a response with neither gives -1.
            return when {
                response.has("err_no") -> response.optInt("err_no")
                response.has("code") -> {
                    val errorCode = response.optString("code")
                    if (errorCode.startsWith("RC")) {
                        // "RC1002" gives 1002; a non-numeric suffix such as "RCx" throws, and the
                        // catch below turns that into -1.
                        errorCode.substringAfter("RC").toInt()
                    } else
                        -1
                }
                else -> -1
            }
        } catch (t: Throwable) {
            Logger.d("ResponseUtils", "getIntErrorCode", t)
        }
        return -1
    }

    /** 错误提示 */
    fun getMessage(response: JSONObject): String {
        // message takes priority over err_tips; with neither key the result is an empty string.
        return when {
            response.has("message") -> {
                response.optString("message")
            }
            response.has("err_tips") -> {
                response.optString("err_tips")
            }
            else -> {
                ""
            }
        }
    }

    /** rit_conf 中第一个 type 为 5 的 id */
    fun getRit(ritConfParent: JSONObject?): Int? {
        // Entries that are not JSON objects are skipped; a matching entry without an id yields 0
        // through optInt.
        ritConfParent?.optJSONArray("rit_conf")?.let { jsonArray ->
            if (jsonArray.length() > 0) {
                for (i in 0 until jsonArray.length()) {
                    (jsonArray[i] as? JSONObject)?.let { ritConf ->
                        val type = ritConf.optInt("type")
                        if (type == 5) {
                            return ritConf.optInt("id")
                        }
                    }
                }
            }
        }
        // Reached when the parent or its rit_conf array is absent, or no entry has type 5.
        return null
    }
}
