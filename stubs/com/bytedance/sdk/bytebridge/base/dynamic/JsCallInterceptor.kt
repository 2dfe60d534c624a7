// Stand-in for the outside bridge framework (com.bytedance.sdk.bytebridge), written for this project.
package com.bytedance.sdk.bytebridge.base.dynamic

import java.util.concurrent.ConcurrentHashMap

/** The handlers a page's calls reach, by name, each with the privilege a caller needs. */
class JsCallInterceptor {
    internal class Registration(val handler: JsCallHandler, val privilege: String)

    private val handlers = ConcurrentHashMap<String, Registration>()

    /** [privilege] is "public", "protected" or "private". */
    fun registerJsHandlerWithPrivilege(name: String, handler: JsCallHandler, privilege: String) {
        handlers[name] = Registration(handler, privilege)
    }

    internal fun find(name: String): Registration? = handlers[name]

    internal fun clear() {
        handlers.clear()
    }
}
