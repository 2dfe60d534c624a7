package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.impl.widget.rollingtextview.CharStrategy

/**
 * No range check is made here; the factor reaches CharStrategy as given.
 */
object CharStrategyFactory {
    /**
     * [factor] is the share of the animation each column takes to roll (1: all columns together).
     */
    fun create(factor: Double): CharStrategy = CharStrategy(factor)
}
