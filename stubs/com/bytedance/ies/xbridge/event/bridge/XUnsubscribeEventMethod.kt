// Stand-in for the outside bridge framework (com.bytedance.ies.xbridge), written for this project.
package com.bytedance.ies.xbridge.event.bridge

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.api.IContainerIDProvider
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.event.EventCenter

/** x.unsubscribeEvent {eventName}: the page no longer gets the events of that name. */
class XUnsubscribeEventMethod : XCoreBridgeMethod() {
    override fun getName(): String = "x.unsubscribeEvent"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        val eventName = params.getString("eventName")
        if (eventName.isEmpty()) {
            return onFailure(callback, 0, "eventName empty")
        }
        val containerId = contextProviderFactory?.provideInstance(IContainerIDProvider::class.java)?.provideContainerID()
            ?: return onFailure(callback, 0, "container not provided in host")
        EventCenter.unsubscribe(containerId, eventName)
        onSuccess(callback, emptyMap(), "success")
    }
}
