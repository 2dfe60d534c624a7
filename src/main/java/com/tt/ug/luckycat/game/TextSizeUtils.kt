/*
 * Finds the largest integer text size whose measured width fits a limit, using one shared Paint.
 * It also runs a callback once, when a view first becomes visible, through a global layout
 * listener that removes itself.
 */
package com.tt.ug.luckycat.game

import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

object TextSizeUtils {

    /**
     * 从initialSize向下查找能让text放进maxWidth的字号，找不到返回0
     */
    fun findFittingTextSize(initialSize: Int, text: String, maxWidth: Int, minSize: Int): Int {
        if (text.isEmpty()) return 0
        val checker = TextFitChecker(text)
        if (checker.fitsWidth(initialSize, maxWidth)) {
            return initialSize
        }
        (initialSize downTo minSize).find { checker.fitsWidth(it, maxWidth) }?.let {
            return it
        }
        return 0
    }

    fun View.onViewFirstShow(callback: () -> Unit) {
        viewTreeObserver.addOnGlobalLayoutListener(FirstShowListener(this, callback))
    }

    private class TextFitChecker(private val text: String) {
        fun fitsWidth(size: Int, width: Int): Boolean {
            sPaint.textSize = size.toFloat()
            return sPaint.measureText(text) <= width
        }
    }

    private var sPaint: Paint = Paint()

    private class FirstShowListener(
        private val view: View,
        private val callback: () -> Unit
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val rect = Rect()
            // The listener stays registered through layouts where the view is hidden or
            // off-screen, and fires only on the first visible layout.
            if (view.getGlobalVisibleRect(rect) && view.isShown) {
                callback()
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    }
}
