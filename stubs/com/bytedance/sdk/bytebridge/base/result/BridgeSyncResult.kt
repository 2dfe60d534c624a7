// Stand-in for the outside bridge framework (com.bytedance.sdk.bytebridge), written for this project.
package com.bytedance.sdk.bytebridge.base.result

import org.json.JSONObject

/** The answer to one call, sent to the page as it is. */
class BridgeSyncResult private constructor(internal val data: JSONObject) {
    companion object {
        fun createSyncResult(data: JSONObject) = BridgeSyncResult(data)
    }
}
