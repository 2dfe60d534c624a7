/*
 * Abstracts the window a page is shown in, so the same code can drive an Activity or a Dialog;
 * getActivity may return null when no live activity exists.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.view.View

interface DialogHost {
    fun setContentView(@LayoutRes layoutResId: Int)
    fun <T : View> findViewById(@IdRes viewId: Int): T
    fun finish()
    fun getContext(): Context
    fun setCancelOnTouchOutside()
    fun lockPortraitOrientation()
    fun getActivity(): Activity?
}
