// Stand-in for the outside bridge framework (com.bytedance.ies.xbridge), written for this project.
package com.bytedance.ies.xbridge.bridgeInterfaces

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory

/**
 * Base of the bridge methods: subclasses override getName() and handle(), and answer through
 * onSuccess (code 1) or onFailure. Access is PUBLIC unless getAccess() is overridden.
 */
abstract class XCoreBridgeMethod : XBridgeMethod {
    private var providerFactory: XContextProviderFactory? = null

    override fun getContextProviderFactory(): XContextProviderFactory? = providerFactory

    override fun setContextProviderFactory(factory: XContextProviderFactory?) {
        providerFactory = factory
    }

    override fun getAccess(): XBridgeMethod.Access = XBridgeMethod.Access.PUBLIC

    fun onSuccess(callback: XBridgeMethod.Callback, params: Map<out String?, Any?>, msg: String = "") {
        answer(callback, 1, msg, params)
    }

    fun onFailure(callback: XBridgeMethod.Callback, code: Int, msg: String, dataMap: Map<out String?, Any?> = emptyMap()) {
        answer(callback, code, msg, dataMap)
    }

    private fun answer(callback: XBridgeMethod.Callback, code: Int, msg: String, data: Map<out String?, Any?>) {
        val dataWithKeys = LinkedHashMap<String, Any?>()
        for ((key, value) in data) {
            if (key != null) {
                dataWithKeys[key] = value
            }
        }
        callback.invoke(mutableMapOf<String, Any>("code" to code, "msg" to msg, "data" to dataWithKeys))
    }
}
