/*
 * Receives either the JSON result of a request or its failure code and message.
 */
package com.tt.ug.luckycat.game

import org.json.JSONObject

/**
 * 请求结果的回调
 */
interface ResultCallback {

    fun onSuccess(result: JSONObject)

    fun onFail(code: Int, msg: String)

}
