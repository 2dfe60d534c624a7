/*
 * Treasure box pendant that the host can ask to refresh.
 */
package com.bytedance.ug.sdk.luckycat.api.new_pendant

interface ITreasureBoxPendantView : IPendantView {
    fun refresh()
}
