// Stand-in for the outside bridge framework (com.bytedance.ies.xbridge), written for this project.
package com.bytedance.ies.xbridge.model.context

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/** Hands bridge methods the objects of their page (Activity, WebView, ...), looked up by class. */
class XContextProviderFactory {
    private val providers = ConcurrentHashMap<Class<*>, () -> Any?>()

    fun <T> registerHolder(clazz: Class<T>, instance: T?) {
        providers[clazz] = { instance }
    }

    /** Held weakly: once the instance is collected, provideInstance gives null. */
    fun <T> registerWeakHolder(clazz: Class<T>, instance: T?) {
        val ref = WeakReference(instance)
        providers[clazz] = { ref.get() }
    }

    fun <T> provideInstance(clazz: Class<T>): T? = providers[clazz]?.invoke()?.let { clazz.cast(it) }

    fun removeProvider(clazz: Class<*>) {
        providers.remove(clazz)
    }

    fun removeAll() {
        providers.clear()
    }

    /** Takes over the providers of [other]; they replace this factory's for the same class. */
    fun merge(other: XContextProviderFactory) {
        providers.putAll(other.providers)
    }
}
