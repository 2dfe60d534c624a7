package com.tt.ug.luckycat.game

import android.support.annotation.LayoutRes

/**
 * A page that can be given a layout, shown and closed.
 */
interface PageView {
    fun setContentView(@LayoutRes layoutResId: Int)
    fun finish()
    fun show2()
}
