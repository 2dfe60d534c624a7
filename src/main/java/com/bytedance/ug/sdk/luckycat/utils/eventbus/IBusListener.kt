package com.bytedance.ug.sdk.luckycat.utils.eventbus

/**
 * The bus holds each listener strongly until removeListener is called.
 */
interface IBusListener {
    /** Called on the main thread for every event sent; a listener picks the event types it wants. */
    fun onBusEvent(event: LuckycatEvent?)
}
