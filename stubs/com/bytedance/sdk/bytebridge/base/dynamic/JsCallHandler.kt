// Stand-in for the outside bridge framework (com.bytedance.sdk.bytebridge), written for this project.
package com.bytedance.sdk.bytebridge.base.dynamic

import com.bytedance.sdk.bytebridge.base.context.AbsBridgeContext
import org.json.JSONObject

/** Runs one call from the page; answers go through [AbsBridgeContext.monitorAndCallback]. */
fun interface JsCallHandler {
    fun call(params: JSONObject, context: AbsBridgeContext)
}
