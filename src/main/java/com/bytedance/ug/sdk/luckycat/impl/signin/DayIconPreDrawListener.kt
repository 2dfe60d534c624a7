/*
 * Enlarges a day icon to 1.4 times its size, anchored at its bottom center, just before the next
 * frame draws, then unregisters itself so this runs only once.
 */
package com.bytedance.ug.sdk.luckycat.impl.signin

import android.view.View
import android.view.ViewTreeObserver

class DayIconPreDrawListener(
    val view: View,
    val position: Int,
    val signinView: SigninProgressView
): ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        view.apply {
            scaleX = 1.4f
            scaleY = 1.4f

            pivotX = width / 2f
            pivotY = height.toFloat()
        }

        signinView.viewTreeObserver.removeOnPreDrawListener(this)
        return true
    }
}
