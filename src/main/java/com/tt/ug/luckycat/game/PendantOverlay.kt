/*
 * Draws a short burst of bitmaps flying in a straight line from the center of one view to the
 * center of another. animateFlight records both centers in screen coordinates and starts a 1200 ms
 * linear animator. Each animator update stores the fraction in mProgress and calls invalidate.
 * onDraw then shifts the screen points by the overlay's own screen position, which onLayout
 * records, and draws up to twelve bullets staggered in time. Only one flight runs at a time.
 */
package com.tt.ug.luckycat.game

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.bytedance.ug.luckycat_pangle_sdk.R
import kotlin.jvm.JvmOverloads
import kotlin.math.abs

class PendantOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context) {

    companion object {
        private const val TAG = "WalletPendantBulletView"
        private const val BULLET_COUNT = 12
        private const val ANIMATION_DURATION = 1200L
        private const val SEGMENT_DURATION = 400L
    }

    var mBulletBitmap: Bitmap =
        BitmapFactory.decodeResource(context.resources, R.drawable.pangrowth_luckycat_wallet_pendant_bullet)

    var mProgress = 0f

    /**
     * (1200 - 400) / 11 ≈ 72.7 ms, so bullet 11 starts at 800 ms and ends exactly at 1200 ms.
     */
    var mEachDelay = ((ANIMATION_DURATION.toFloat() - SEGMENT_DURATION) / (BULLET_COUNT - 1))
    var mStartPointInScreen = IntArray(2)
    var mEndPointInScreen = IntArray(2)

    val mParentLocation = IntArray(2)

    var mStartPointInParent = IntArray(2)
    var mEndPointInParent = IntArray(2)

    var mAnimator: ValueAnimator? = null

    val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    var mWidth: Int = 0
    var mHeight: Int = 0

    init {
        // A FrameLayout skips onDraw by default, and the bullets are painted only there.
        setWillNotDraw(false)
    }

    fun animateFlight(fromView: View, endView: View, onEndCallback: () -> Unit): Boolean {
        // While a flight is running, a new request is refused: the callback still fires at once
        // and false is returned.
        if (mAnimator != null && mAnimator!!.isRunning) {
            onEndCallback()
            return false
        }

        //flight from the center of fromView
        fromView.getLocationOnScreen(mStartPointInScreen)
        mStartPointInScreen[0] = mStartPointInScreen[0] + fromView.width / 2
        mStartPointInScreen[1] = mStartPointInScreen[1] + fromView.height / 2

        //flight to the center of endView
        endView.getLocationOnScreen(mEndPointInScreen)
        mEndPointInScreen[0] = mEndPointInScreen[0] + endView.width / 2
        mEndPointInScreen[1] = mEndPointInScreen[1] + endView.height / 2
        mWidth = abs(mStartPointInScreen[0] - mEndPointInScreen[0]) + mBulletBitmap.width
        mHeight = abs(mStartPointInScreen[1] - mEndPointInScreen[1]) + mBulletBitmap.height

        // A fresh animator is built on each accepted call, and mProgress restarts from 0 via its
        // updates.
        mAnimator = ValueAnimator.ofFloat(0f, 1f)
        mAnimator?.interpolator = LinearInterpolator()
        mAnimator?.addUpdateListener {
            mProgress = it.animatedValue as Float
            invalidate()
        }
        mAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // The last invalidate lets onDraw see mProgress at 1 and draw nothing, clearing the
            // bullets before the caller is told.
            override fun onAnimationEnd(animation: Animator) {
                invalidate()
                onEndCallback()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        mAnimator?.duration = ANIMATION_DURATION
        mAnimator?.start()
        return true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // onDraw uses this position to convert screen points into overlay-local ones, and it is
        // only refreshed on layout.
        getLocationOnScreen(mParentLocation)
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // At 1 every bullet has finished. At 0 the loop draws nothing either, since every
        // subProgress is at most 0.
        if (mProgress >= 1) {
            return
        }
        mStartPointInParent = mStartPointInScreen.mapIndexed { index, i ->
            i - mParentLocation[index]
        }.toIntArray()

        mEndPointInParent = mEndPointInScreen.mapIndexed { index, i ->
            i - mParentLocation[index]
        }.toIntArray()

        // each bullet starts mEachDelay after the previous one and crosses the path in SEGMENT_DURATION
        for (i in 0 until BULLET_COUNT) {
            val offsetTime = i * mEachDelay
            val animatorTime = mProgress * ANIMATION_DURATION
            val subProgress = animatorTime - offsetTime
            // Open interval, e.g. at progress 0.5 (600 ms) bullet 3 starts at ≈218 ms, giving ≈382
            // ms and being drawn at ≈95% of the path. Bullet 2 at ≈455 ms is past 400 ms and is
            // skipped.
            val renderProgress: Float? = if (subProgress > 0 && subProgress < SEGMENT_DURATION) {
                subProgress
            } else null
            renderProgress?.let {
                val segmentProgress = it / SEGMENT_DURATION
                val startX = mStartPointInParent[0]
                val endX = mEndPointInParent[0]
                val startY = mStartPointInParent[1]
                val endY = mEndPointInParent[1]
                val handleX = ((endX - startX) * segmentProgress) + startX
                val handleY = ((endY - startY) * segmentProgress) + startY
                // Subtracting half the bitmap size centers it on the interpolated point.
                canvas?.drawBitmap(
                    mBulletBitmap,
                    handleX - (mBulletBitmap.width / 2.toFloat()),
                    handleY - (mBulletBitmap.height / 2.toFloat()),
                    mPaint
                )
            }
        }
    }
}
