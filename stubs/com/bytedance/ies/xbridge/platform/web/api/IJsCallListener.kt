// Stand-in for the outside bridge framework (com.bytedance.ies.xbridge), written for this project.
package com.bytedance.ies.xbridge.platform.web.api

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.sdk.bytebridge.base.context.AbsBridgeContext
import org.json.JSONObject

/** Told of each web call before its method runs, and of each answer. */
interface IJsCallListener {
    fun onCall(params: JSONObject?, context: AbsBridgeContext)
    fun onPostCall(method: XBridgeMethod, result: MutableMap<String, Any>)
}
