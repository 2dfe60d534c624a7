/*
 * Groups page indices, a cache size and the factory that builds those pages.
 */
package com.tt.ug.luckycat.game

data class PreRenderConfig(
    val pagePaths: List<Int>,
    val cacheSize: Int,
    val pageProvider: PageCacheFactory
)
