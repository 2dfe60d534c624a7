// Stand-in for the outside bridge framework (com.bytedance.ies.xbridge), written for this project.
package com.bytedance.ies.xbridge.platform.web.api

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.sdk.bytebridge.base.context.AbsBridgeContext
import com.bytedance.sdk.bytebridge.base.dynamic.JsCallHandler
import org.json.JSONObject

/** The web bridge the XBridge methods are put on: it registers them and carries their answers. */
interface IH5JsBridge {
    fun invokeJsCallback(context: AbsBridgeContext, result: JSONObject)
    fun registerJavaMethod(method: XBridgeMethod, func: JsCallHandler)
}
