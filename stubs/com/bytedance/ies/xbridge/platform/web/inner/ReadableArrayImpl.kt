// Stand-in for the outside bridge framework (com.bytedance.ies.xbridge), written for this project.
package com.bytedance.ies.xbridge.platform.web.inner

import com.bytedance.ies.xbridge.XReadableArray
import org.json.JSONArray

/** An array inside the params of a web call. */
class ReadableArrayImpl(private val json: JSONArray) : XReadableArray {
    override fun toList(): List<Any?> = ReadableMapImpl.toPlainList(json)

    override fun toString(): String = json.toString()
}
