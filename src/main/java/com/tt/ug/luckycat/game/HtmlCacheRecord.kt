/*
 * Pairs a cache key with a stored file path and its cache time.
 */
package com.tt.ug.luckycat.game

data class HtmlCacheRecord(
    val key: String,
    val filePath: String,
    val cacheTime: Long
)
