// Stand-in for the outside bridge framework (com.bytedance.ies.xbridge), written for this project.
package com.bytedance.ies.xbridge.event.bridge

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.event.Event
import com.bytedance.ies.xbridge.event.EventCenter

/** x.publishEvent {eventName, params}: sends the event to every page subscribed to it. */
class XPublishEventMethod : XCoreBridgeMethod() {
    override fun getName(): String = "x.publishEvent"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        val eventName = params.getString("eventName")
        if (eventName.isEmpty()) {
            return onFailure(callback, 0, "eventName empty")
        }
        EventCenter.enqueueEvent(Event(eventName, params.getMap("params")))
        onSuccess(callback, emptyMap(), "success")
    }
}
