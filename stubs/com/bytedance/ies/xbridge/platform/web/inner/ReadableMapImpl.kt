// Stand-in for the outside bridge framework (com.bytedance.ies.xbridge), written for this project.
package com.bytedance.ies.xbridge.platform.web.inner

import com.bytedance.ies.xbridge.XReadableArray
import com.bytedance.ies.xbridge.XReadableMap
import org.json.JSONArray
import org.json.JSONObject

/** The params of a web call, read from their JSON. */
class ReadableMapImpl(private val json: JSONObject) : XReadableMap {
    override fun getString(name: String): String = json.optString(name)

    override fun getInt(name: String): Int = json.optInt(name)

    override fun getBoolean(name: String): Boolean = json.optBoolean(name)

    override fun getMap(name: String): XReadableMap? = json.optJSONObject(name)?.let { ReadableMapImpl(it) }

    override fun getArray(name: String): XReadableArray? = json.optJSONArray(name)?.let { ReadableArrayImpl(it) }

    override fun toMap(): Map<String, Any?> = toPlainMap(json)

    override fun toString(): String = json.toString()

    internal companion object {
        /** JSONObject/JSONArray become Map/List all the way down, JSON null becomes null. */
        fun toPlain(value: Any?): Any? = when (value) {
            is JSONObject -> toPlainMap(value)
            is JSONArray -> toPlainList(value)
            JSONObject.NULL -> null
            else -> value
        }

        fun toPlainMap(json: JSONObject): Map<String, Any?> {
            val map = LinkedHashMap<String, Any?>()
            for (key in json.keys()) {
                map[key] = toPlain(json.opt(key))
            }
            return map
        }

        fun toPlainList(json: JSONArray): List<Any?> = (0 until json.length()).map { toPlain(json.opt(it)) }
    }
}
