// Stand-in for the outside bridge framework (com.bytedance.ies.xbridge), written for this project.
package com.bytedance.ies.xbridge.platform.web

import com.bytedance.ies.xbridge.XBridge
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.ies.xbridge.platform.web.api.IH5JsBridge
import com.bytedance.ies.xbridge.platform.web.api.IJsCallListener
import com.bytedance.ies.xbridge.platform.web.inner.ReadableMapImpl
import com.bytedance.sdk.bytebridge.base.dynamic.JsCallHandler
import org.json.JSONObject

object XBridgeWebStarter {
    /**
     * Puts a fresh instance of every registered method on [bridge], each reading its page's
     * objects from [factory]; a call runs the method's handle with its params and its answer goes
     * back through [bridge].
     */
    fun registerXBridgeModuleBridge(factory: XContextProviderFactory?, bridge: IH5JsBridge, listener: IJsCallListener) {
        for (clazz in XBridge.methodClasses(XBridgePlatformType.ALL)) {
            val method = clazz.getDeclaredConstructor().newInstance()
            method.contextProviderFactory = factory
            bridge.registerJavaMethod(method, JsCallHandler { params, context ->
                listener.onCall(params, context)
                method.handle(ReadableMapImpl(params), XBridgeMethod.Callback { result ->
                    listener.onPostCall(method, result)
                    bridge.invokeJsCallback(context, JSONObject(result))
                }, XBridgePlatformType.ALL)
            })
        }
    }
}
