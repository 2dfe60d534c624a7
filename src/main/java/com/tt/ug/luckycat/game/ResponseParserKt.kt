/*
 * Extracts the code and message strings from a JSON response object.
 */
package com.tt.ug.luckycat.game

import org.json.JSONObject

/**
 * 从响应中取出 code 与 message
 */
fun parseCodeAndMessage(jsonObject: JSONObject): Array<String> {
    return arrayOf(jsonObject.optString("code"), jsonObject.optString("message"))
}
