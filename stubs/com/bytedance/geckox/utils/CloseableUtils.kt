// Stand-in for the Gecko library's CloseableUtils, written for this project: not the real library.
package com.bytedance.geckox.utils

import java.io.Closeable
import java.io.IOException

object CloseableUtils {
    /** Closes [closeable] if there is one, ignoring a failure to close. */
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
        }
    }
}
