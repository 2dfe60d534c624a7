/*
 * Adapts a SignInPendantEntrance to ISigninPendantView and forwards the view's end callback to the
 * registered IEventListener as an "end" event.
 */
package com.tt.ug.luckycat.game

import android.view.View
import com.bytedance.ug.sdk.luckycat.api.new_pendant.ISigninPendantView
import com.bytedance.ug.sdk.luckycat.api.view.IEventListener

class SigninPendantViewWrapper(private val pendant: SignInPendantEntrance): ISigninPendantView {
    private var listener: IEventListener? = null

    override fun getView(): View {
        // listener is read only when the callback fires, so a listener registered after getView
        // still gets the event. With none registered, the event is dropped.
        pendant.signinPendantEventCallback = object : ActionListener {
            override fun perform() {
                listener?.onEvent("end", null)
            }
        }
        return pendant
    }

    override fun registerEventListener(listener: IEventListener) {
        this.listener = listener
    }
}
