// Stand-in for the outside bridge framework (com.bytedance.sdk.bytebridge), written for this project.
package com.bytedance.sdk.bytebridge.base

import com.bytedance.sdk.bytebridge.base.model.BridgeConfig

/** The host's settings for the bridge. */
abstract class BridgeService {
    abstract fun initBridgeConfig(): BridgeConfig
}
