// Stand-in for the outside bridge framework (com.bytedance.ies.xbridge), written for this project.
package com.bytedance.ies.xbridge

/** An array inside the params of a call. */
interface XReadableArray {
    fun toList(): List<Any?>
}
