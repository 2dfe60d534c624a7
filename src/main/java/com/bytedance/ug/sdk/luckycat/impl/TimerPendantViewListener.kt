/*
 * Receives the timer task info fetched for a timer pendant request and turns it into a
 * ShortPlayTimerPendantView handed to the waiting IPendantViewCreatedCallback, or into a failure
 * code. The callback and requested type come from LuckyCatServiceImpl.createPendantView; type is
 * used only in the failure log.
 */
package com.bytedance.ug.sdk.luckycat.impl

import com.bytedance.ug.sdk.luckycat.api.new_pendant.IPendantView
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IPendantViewCreatedCallback
import com.bytedance.ug.sdk.luckycat.impl.new_pendant.timer_red_packet.TimerRedPacketActivity
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.tt.ug.luckycat.game.ResultCallback2
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.ResultCallback3
import com.tt.ug.luckycat.game.ShortPlayTimerPendantView
import com.tt.ug.luckycat.game.TimerTaskModel

import java.lang.reflect.Type

class TimerPendantViewListener(
    private val callback: IPendantViewCreatedCallback<IPendantView>,
    private val type: Type
) : ResultCallback3<TimerTaskModel> {
    /**
     * Builds the timer pendant once task info arrives. Error codes here are -100 when no context
     * is available, -3 when building the view throws, and -2 (see onFail) when the task fetch
     * itself fails.
     */
    override fun onSuccess(model: TimerTaskModel) {
        val context = LuckyCatConfigManager.getInstance().context
        if (null == context) {
            callback.onFailed(-100, "Get context failed.")
        } else {
            try {
                val view = ShortPlayTimerPendantView(context)
                view.setModel(model)
                // On timer completion the red packet activity starts with the context and model
                // captured here; the result and error arguments are ignored.
                view.setTimerCompletionCallback(object : ResultCallback2<Any?> {
                    override fun onResult(result: Any?, errorCode: Int, errorMessage: String?) {
                        Logger.d(TAG, "timer task done, should show red packet.")
                        TimerRedPacketActivity.start(context, model)
                    }
                })
                callback.onSuccess(view)
            } catch (t: Throwable) {
                // Any throwable during view setup, including one thrown from callback.onSuccess,
                // ends up here as -3.
                Logger.d(TAG, "cast class failed, msg = ${t.message}")
                callback.onFailed(-3, "cast class failed.")
            }
        }
    }

    override fun onFail(errorCode: Int, errorMessage: String?) {
        Logger.d(TAG, "create pendant view failed, type = $type, errCode = $errorCode, errMsg = $errorMessage")
        // The fetch's own code is folded into the message, so the caller always sees -2.
        callback.onFailed(-2, "errCode = $errorCode, errMsg = $errorMessage")
    }

    companion object {
        private const val TAG = "LuckyCatServiceImpl"
    }
}
