// Stand-in for the outside bridge framework (com.bytedance.sdk.bytebridge), written for this project.
package com.bytedance.sdk.bytebridge.base

import com.bytedance.sdk.bytebridge.base.context.IBridgeView
import com.bytedance.sdk.bytebridge.base.dynamic.JsCallInterceptor
import java.util.concurrent.ConcurrentHashMap

object BridgeRegistry {
    /** Each bound view with the interceptor its page's calls go to. */
    @JvmField
    val d: MutableMap<IBridgeView, JsCallInterceptor> = ConcurrentHashMap()
}
