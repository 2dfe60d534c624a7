package com.bytedance.ug.sdk.luckycat.api.new_pendant

import com.bytedance.ug.sdk.luckycat.api.view.IEventListener

/**
 * The sign-in pendant; beyond its view, the host can only listen.
 */
interface ISigninPendantView : IPendantView {
    /**
     * The listener hears "end" once the flow that a tap on the pendant opened is over.
     */
    fun registerEventListener(listener: IEventListener)
}
