/*
 * Sends one binding request for a key and delivers the result through CallbackBinder.handler. run
 * posts an empty JSON object to the configured host plus the binding path, and every exit posts
 * the callback once, with true only when the reply parses with err_no 0.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import org.json.JSONException
import org.json.JSONObject

internal class BindTask(
    private val callback: (result: Boolean, key: String) -> Unit,
    private val key: String
) : Runnable {
    override fun run() {
        val json = JSONObject()
        val url: String = LuckyCatConfigManager.getInstance().host.toString() + CallbackBinder.CALLBACK_BINDING_PATH
        val response: NetResponse? = LuckyCatConfigManager.getInstance().post(20480,url, json)

        if (response == null || response.content.isEmpty()) {
            CallbackBinder.handler.post {
                callback(false, key)
            }
            return
        }

        // Malformed content is reported as failure.
        val jsonObject = try {
            JSONObject(response.content)
        } catch (e: JSONException) {
            CallbackBinder.handler.post {
                callback(false, key)
            }
            return
        }
        // optInt yields 0 when err_no is absent or not numeric, so such a reply also counts as
        // success.
        if (jsonObject.optInt("err_no") == 0) {
            CallbackBinder.handler.post {
                callback(true, key)
            }
        } else {
            CallbackBinder.handler.post {
                callback(false, key)
            }
        }
    }
}
