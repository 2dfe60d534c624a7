// Stand-in for the outside bridge framework (com.bytedance.ies.xbridge), written for this project.
package com.bytedance.ies.xbridge

/** The params of a call; a missing key reads as "", 0, false or null. */
interface XReadableMap {
    fun getString(name: String): String
    fun getInt(name: String): Int
    fun getBoolean(name: String): Boolean
    fun getMap(name: String): XReadableMap?
    fun getArray(name: String): XReadableArray?
    fun toMap(): Map<String, Any?>
}
