/*
 * Callback for the result of an ad preload: success with a cache-hit flag, or failure with a code
 * and an optional message.
 */
package com.tt.ug.luckycat.game

interface AdPreloadListener {
    fun onAdPreLoaded(hitcache: Boolean)
    fun onAdPreLoadFail(code: Int, msg: String?)
}
