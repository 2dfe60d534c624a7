package com.tt.ug.luckycat.game

import android.support.annotation.LayoutRes

/**
 * A page that can be given a layout, closed, and released when its host goes away.
 */
interface PageView {
    fun setContentView(@LayoutRes layoutResId: Int)
    fun finish()
    fun release()
}
