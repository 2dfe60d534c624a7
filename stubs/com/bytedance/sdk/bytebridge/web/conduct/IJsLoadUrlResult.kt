// Stand-in for the outside bridge framework (com.bytedance.sdk.bytebridge), written for this project.
package com.bytedance.sdk.bytebridge.web.conduct

/** Told whether an event reached the page: status 1 sent (value: the script's result), 0 not sent. */
interface IJsLoadUrlResult {
    fun loadUrlResult(status: Int, value: String)
}
