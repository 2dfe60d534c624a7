package com.bytedance.ug.sdk.luckycat.impl.pendant.impl

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.bytedance.ug.sdk.luckycat.utils.UIUtils

/**
 * Progress ring: a faint full circle with an arc over it that fills clockwise from the top.
 */
open class SimpleRoundProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val strokeWidth = UIUtils.dip2Px(context, 3f)

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@SimpleRoundProgress.strokeWidth
        color = Color.parseColor("#33FFFFFF")
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@SimpleRoundProgress.strokeWidth
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#FFFFC93C")
    }

    private val ringBounds = RectF()

    private var progress = 0f

    /**
     * [progress] is the filled share, 0 to 1; values outside are clamped.
     */
    fun setProgress(progress: Float) {
        this.progress = progress.coerceIn(0f, 1f)
        // invalidate schedules onDraw so the new value is shown.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The ring sits inside the padding, inset by half the stroke so it is not cut at the edge.
        val inset = strokeWidth / 2
        // Example: a 100x80 view with no padding and a 9px stroke gives diameter 80 - 9 = 71.
        val diameter = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) - strokeWidth
        // Nothing is drawn when the padding and stroke leave no room.
        if (diameter <= 0) return
        // Centres the ring along the longer side; for the 100x80 example, left = (100 - 71 - 9) /
        // 2 + 4.5 = 14.5 and top = 4.5.
        val left = paddingLeft + (width - paddingLeft - paddingRight - diameter - strokeWidth) / 2 + inset
        val top = paddingTop + (height - paddingTop - paddingBottom - diameter - strokeWidth) / 2 + inset
        ringBounds.set(left, top, left + diameter, top + diameter)
        canvas.drawArc(ringBounds, 0f, 360f, false, trackPaint)
        if (progress > 0f) {
            // At 0.25 the sweep is 90 degrees, ending at three o'clock.
            canvas.drawArc(ringBounds, -90f, 360f * progress, false, progressPaint)
        }
    }
}
