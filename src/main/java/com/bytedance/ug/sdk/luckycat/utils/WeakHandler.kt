package com.bytedance.ug.sdk.luckycat.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * A main-thread Handler that holds its receiver weakly, so pending messages don't keep it alive;
 * once the receiver is gone its messages are dropped.
 */
class WeakHandler(handler: IHandler) : Handler(Looper.getMainLooper()) {

    interface IHandler {
        fun handleMsg(msg: Message)
    }

    /**
     * The reference is weak, so the caller must keep the receiver referenced itself; otherwise its
     * messages are dropped.
     */
    private val handlerRef = WeakReference(handler)

    override fun handleMessage(msg: Message) {
        handlerRef.get()?.handleMsg(msg)
    }
}
