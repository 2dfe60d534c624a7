/*
 * Supplies a BrowserPage for a page index, or null when it has none.
 */
package com.tt.ug.luckycat.game

interface PageCacheFactory {
    fun getPage(pageIdx: Int): BrowserPage?
}
