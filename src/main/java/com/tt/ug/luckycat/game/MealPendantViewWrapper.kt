/*
 * Adapts a MealPendantView to IMealPendantView and forwards the view's end callback to the
 * registered IEventListener as an "end" event.
 */
package com.tt.ug.luckycat.game

import android.view.View
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IMealPendantView
import com.bytedance.ug.sdk.luckycat.api.view.IEventListener

class MealPendantViewWrapper(private val pendant: MealPendantView): IMealPendantView {
    private var listener: IEventListener? = null

    override fun getView(): View {
        // listener is read only when the callback fires, so a listener registered after getView
        // still gets the event. With none registered, the event is dropped.
        pendant.mealPendantEventCallback = object : ActionListener {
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
