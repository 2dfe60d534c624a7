// Stand-in for the outside bridge framework (com.bytedance.ies.xbridge), written for this project.
package com.bytedance.ies.xbridge.event

import com.bytedance.ies.xbridge.XBridgeMethod
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Events subscribed by pages (x.subscribeEvent) and published by pages or native code: an event
 * goes to every page subscribed to its name.
 */
object EventCenter {
    private class Subscription(
        val containerId: String,
        val eventName: String,
        val delegate: XBridgeMethod.JsEventDelegate
    )

    private val subscriptions = CopyOnWriteArrayList<Subscription>()

    internal fun subscribe(containerId: String, eventName: String, delegate: XBridgeMethod.JsEventDelegate) {
        unsubscribe(containerId, eventName)
        subscriptions.add(Subscription(containerId, eventName, delegate))
    }

    internal fun unsubscribe(containerId: String, eventName: String) {
        subscriptions.removeAll { it.containerId == containerId && it.eventName == eventName }
    }

    fun enqueueEvent(event: Event) {
        for (subscription in subscriptions) {
            if (subscription.eventName == event.eventName) {
                subscription.delegate.sendJsEvent(event.eventName, event.params)
            }
        }
    }

    /** Drops every subscription of the page. */
    fun release(containerId: String) {
        subscriptions.removeAll { it.containerId == containerId }
    }
}
