// Stand-in for the outside bridge framework (com.bytedance.sdk.bytebridge), written for this project.
package com.bytedance.sdk.bytebridge.base.context

import com.bytedance.sdk.bytebridge.base.result.BridgeSyncResult

/** One call from the page: the name it called and the way back to it. */
abstract class AbsBridgeContext(val name: String) {
    abstract fun monitorAndCallback(result: BridgeSyncResult)
}
