package com.tt.ug.luckycat.game

import android.content.Context
import android.view.View
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IPendantViewCreatedCallback
import com.bytedance.ug.sdk.luckycat.api.new_pendant.ISigninPendantView
import com.bytedance.ug.sdk.luckycat.api.view.IEventListener
import com.bytedance.ug.sdk.luckycat.utils.ContextUtils

internal object SigninPendantFactory {

    /**
     * Pendant creation needs a context that resolves to an activity; otherwise it fails with -101
     * and no view is built.
     */
    fun createPendant(context: Context, callback: IPendantViewCreatedCallback<ISigninPendantView>) {
        val activity = ContextUtils.getActivity(context)
        if (activity == null) {
            callback.onFailed(-101, "need activity context.")
            return
        }
        val entrance = SignInPendantEntrance(context)
        callback.onSuccess(SigninPendantView(entrance))
    }

    internal class SigninPendantView(private val entrance: SignInPendantEntrance) : ISigninPendantView {
        private var listener: IEventListener? = null
        override fun getView(): View {
            // Each getView call installs a fresh end callback on the entrance; the listener is
            // read when the callback fires, so registering it after getView still works.
            entrance.signinPendantEventCallback = object : ActionListener {
                override fun perform() {
                    listener?.onEvent("end", null)
                }
            }
            return entrance
        }
        override fun registerEventListener(listener: IEventListener) {
            this.listener = listener
        }
    }
}
