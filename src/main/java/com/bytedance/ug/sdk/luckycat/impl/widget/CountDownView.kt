/*
 * A frame layout holding one close text view that runs a countdown in seconds. While
 * startCountDown runs, it shows the remaining seconds on the counting background and swallows
 * touches that reach this view. When the timer finishes or resetCountDown is called, the text is
 * cleared, the after background returns, the label is shown and touches pass through again.
 * Calling startCountDown again cancels the running timer first.
 */
package com.bytedance.ug.sdk.luckycat.impl.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.utils.Logger

class CountDownView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attributeSet) {

    companion object {
        const val TAG = "CountDownView"
    }

    private var countingBackground: Drawable? = null
    private var afterBackground: Drawable? = null
    /**
     * True while a countdown runs; onTouchEvent then consumes every event reaching this view
     * instead of passing it to FrameLayout.
     */
    private var touchLocked = false

    private var timer: CountDownTimer? = null

    /**
     * Looked up by id on every access; the !! throws if the inflated layout lacks that view.
     */
    private val pangrowth_dialog_close: TextView get() = findViewById<TextView>(R.id.pangrowth_dialog_close)!!

    init {
        LayoutInflater.from(context).inflate(R.layout.pangrowth_luckycat_count_down_view, this, true)

        val ta =
            context
                .obtainStyledAttributes(attributeSet, R.styleable.CountDownView, defStyleAttr, defStyleRes);

        ta.getDrawable(R.styleable.CountDownView_countingBackground)?.also {
            countingBackground = it
        }

        ta.getDrawable(R.styleable.CountDownView_afterBackground)?.also {
            afterBackground = it
        }

        val textColor = ta.getColor(R.styleable.CountDownView_countingTextColor, Color.WHITE)
        pangrowth_dialog_close?.setTextColor(textColor)

        ta.recycle()
        // Starts in the finished look, with the after background, until a countdown begins.
        pangrowth_dialog_close?.background = afterBackground
    }

    fun startCountDown(time: Int, invisible: Boolean) {
        timer?.cancel()
        timer = null
        touchLocked = true
        if (invisible) {
            pangrowth_dialog_close?.visibility = View.INVISIBLE
        } else {
            pangrowth_dialog_close?.visibility = View.VISIBLE
        }
        // A zero or negative time gives a zero-length timer, which finishes at once.
        timer = object : CountDownTimer(time * 1000L, 1000L) {
            override fun onFinish() {
                pangrowth_dialog_close.text = ""
                pangrowth_dialog_close.background = afterBackground
                pangrowth_dialog_close?.visibility = View.VISIBLE
                Logger.d(TAG, "onFinish")
                touchLocked = false
            }

            override fun onTick(millisUntilFinished: Long) {
                // Rounds the remaining time up to whole seconds: with time 3, 2400 ms left shows 3
                // and 400 ms left shows 1.
                pangrowth_dialog_close.text = (millisUntilFinished / 1000 + 1).toString()
                pangrowth_dialog_close.background = countingBackground

                Logger.d(TAG, "onTick ${millisUntilFinished} , show ${pangrowth_dialog_close.text}")
                touchLocked = true
            }

        }
        timer?.start()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (touchLocked) {
            return true
        }
        return super.onTouchEvent(event)
    }

    fun resetCountDown() {

        // Acts only once a countdown has been started; the cancelled timer is kept, so later
        // resets repeat the same restore.
        if (timer != null) {
            timer?.cancel()
            pangrowth_dialog_close.text = ""
            pangrowth_dialog_close.background = afterBackground
            pangrowth_dialog_close?.visibility = View.VISIBLE
            touchLocked = false
        }

    }

}
