package com.bytedance.ug.sdk.luckycat.utils.eventbus

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each sent event to every registered listener, on the main thread. A listener is registered
 * once however often it is added, and may remove itself while it handles an event.
 */
class LuckycatEventBus private constructor() {
    /**
     * Dispatch iterates a snapshot of this list, so a listener that adds or removes itself does
     * not change the loop in progress.
     */
    private val listeners = CopyOnWriteArrayList<IBusListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addListener(listener: IBusListener?) {
        if (listener != null) {
            listeners.addIfAbsent(listener)
        }
    }

    /**
     * Whether the listener was registered until now.
     */
    fun removeListener(listener: IBusListener?): Boolean = listeners.remove(listener)

    fun sendEvent(event: LuckycatEvent) {
        // On the main thread, listeners run before sendEvent returns. From any other thread,
        // dispatch is posted, so listeners removed before it runs miss the event.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(event)
        } else {
            mainHandler.post { dispatch(event) }
        }
    }

    private fun dispatch(event: LuckycatEvent) {
        for (listener in listeners) {
            listener.onBusEvent(event)
        }
    }

    companion object {
        private val instance = LuckycatEventBus()

        @JvmStatic
        fun getInstance(): LuckycatEventBus = instance
    }
}
