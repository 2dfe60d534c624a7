/*
 * Routes generic typed messages both ways. Outgoing requests are wrapped, together with their
 * type, JSON payload and callback, into a TypedExtraRequest that is handed to TaskExecutor.
 * Incoming calls go to a single listener slot, which registering overwrites and unregistering
 * clears.
 */
package com.bytedance.ug.sdk.luckycat.api.manager

import com.bytedance.ug.sdk.luckycat.api.callback.ICommonListenerCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestCommonCallback
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.tt.ug.luckycat.game.TypedExtraRequest
import com.tt.ug.luckycat.game.TaskExecutor
import org.json.JSONObject

object CommonManager {
    private const val TAG = "CommonManager"
    private var commonListenerCallback: ICommonListenerCallback? = null

    fun requestCommon(type: String, data: JSONObject, callback: IRequestCommonCallback) {
         Logger.d(TAG, "requestCommon type $type data $data")
         TaskExecutor.execute(TypedExtraRequest(type, data, callback))
     }

     fun registerCommonListener(callback: ICommonListenerCallback) {
         Logger.d(TAG, "registerCommonListener")
         commonListenerCallback = callback
     }

    fun unregisterCommonListener() {
        Logger.d(TAG, "unregisterCommonListener")
        commonListenerCallback = null
    }

    fun onCommonCall(type: String, data: JSONObject) {
        Logger.d(TAG, "onCommonCall type $type data $data")
        // With no listener registered, the call is logged and then dropped.
        commonListenerCallback?.onCommonCall(type, data)
    }
}
