// Stand-in for the outside bridge framework (com.bytedance.ies.xbridge), written for this project.
package com.bytedance.ies.xbridge

import java.util.concurrent.ConcurrentHashMap

/**
 * The global registry of bridge methods: registered by class, found by name. A later class with
 * the same name replaces the earlier one.
 */
object XBridge {
    private const val DEFAULT_NAMESPACE = "DEFAULT"

    private class Entry(val clazz: Class<out XBridgeMethod>, val platform: XBridgePlatformType)

    private val methods = ConcurrentHashMap<String, Entry>()

    fun registerMethod(clazz: Class<out XBridgeMethod>, platform: XBridgePlatformType = XBridgePlatformType.ALL) {
        methods[clazz.getDeclaredConstructor().newInstance().name] = Entry(clazz, platform)
    }

    fun findMethodClass(platform: XBridgePlatformType, name: String, namespace: String): Class<out XBridgeMethod>? {
        if (namespace != DEFAULT_NAMESPACE) {
            return null
        }
        return methods[name]?.takeIf { matches(it, platform) }?.clazz
    }

    internal fun methodClasses(platform: XBridgePlatformType): List<Class<out XBridgeMethod>> =
        methods.values.filter { matches(it, platform) }.map { it.clazz }

    private fun matches(entry: Entry, platform: XBridgePlatformType) =
        entry.platform == XBridgePlatformType.ALL || platform == XBridgePlatformType.ALL || entry.platform == platform
}
