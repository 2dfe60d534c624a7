// Stand-in for the outside bridge framework (com.bytedance.sdk.bytebridge), written for this project.
package com.bytedance.sdk.bytebridge.base

import com.bytedance.sdk.bytebridge.base.model.BridgeConfig

/** Holds the bridge's config, which the host's [BridgeService] gives at init. */
object ByteBridge {
    private var service: BridgeService? = null

    internal var config: BridgeConfig = BridgeConfig.Builder().build()
        private set

    fun custom(service: BridgeService) {
        this.service = service
    }

    fun initByteBridge() {
        service?.let { config = it.initBridgeConfig() }
    }
}
