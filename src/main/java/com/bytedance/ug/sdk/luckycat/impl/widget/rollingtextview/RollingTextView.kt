package com.bytedance.ug.sdk.luckycat.impl.widget.rollingtextview

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Text view whose characters roll, column by column, from the old text to each new [text].
 * A column rolls through the characters given by [setStartText] when both ends are in it, else
 * straight from the old character to the new one. Reads android:textSize, android:textStyle and
 * android:textColor.
 */
class RollingTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var charOrder: CharSequence = ""
    private var charStrategy = CharStrategy(1.0)
    private var animationDuration = 750L
    private var animationInterpolator: TimeInterpolator = LinearInterpolator()
    private var animator: ValueAnimator? = null
    private var progress = 1f

    /** Characters of each column, right-aligned, from the old character to the new one. */
    private var columns: List<List<Char>> = emptyList()

    /**
     * Setting a new text rolls from the text set before, even if that roll has not finished.
     */
    var text: CharSequence = ""
        set(value) {
            val old = field
            field = value
            roll(old.toString(), value.toString())
        }

    init {
        // obtainStyledAttributes needs the attribute ids in ascending order.
        val ta = context.obtainStyledAttributes(attrs,
            intArrayOf(android.R.attr.textSize, android.R.attr.textStyle, android.R.attr.textColor),
            defStyleAttr, 0)
        paint.textSize = ta.getDimension(0,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics))
        paint.typeface = Typeface.defaultFromStyle(ta.getInt(1, Typeface.NORMAL))
        paint.color = ta.getColor(2, Color.BLACK)
        ta.recycle()
    }

    fun setStartText(charOrder: CharSequence) {
        this.charOrder = charOrder
    }

    fun setCharStrategy(charStrategy: CharStrategy) {
        this.charStrategy = charStrategy
    }

    fun setAnimationDuration(duration: Long) {
        animationDuration = duration
    }

    fun setAnimationInterpolator(interpolator: TimeInterpolator) {
        animationInterpolator = interpolator
    }

    private fun roll(from: String, to: String) {
        // Stops the old animator's listener from writing progress for the columns built below.
        animator?.cancel()
        val count = maxOf(from.length, to.length)
        // A missing character on the shorter side rolls from or to a blank.
        val source = from.padStart(count)
        val target = to.padStart(count)
        columns = (0 until count).map { charStrategy.findCharPath(source[it], target[it], charOrder) }
        // Zeroed before the animator starts, so the next draw shows the old characters.
        progress = 0f
        // The width depends on the columns' widest characters, so a new text needs a new measure.
        requestLayout()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = animationDuration
            interpolator = animationInterpolator
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    /** The widest character a column passes through. */
    private fun columnWidth(column: List<Char>): Float = column.maxOf { paint.measureText(it.toString()) }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val fontMetrics = paint.fontMetrics
        // Each column counts at its widest character, so the width stays the same for the whole
        // roll; it is rounded up to whole pixels.
        val contentWidth = ceil(columns.sumOf { columnWidth(it).toDouble() }).toInt()
        val contentHeight = ceil(fontMetrics.descent - fontMetrics.ascent).toInt()
        setMeasuredDimension(
            resolveSize(contentWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(contentHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val fontMetrics = paint.fontMetrics
        val lineHeight = fontMetrics.descent - fontMetrics.ascent
        val contentWidth = columns.sumOf { columnWidth(it).toDouble() }.toFloat()
        // Centred in the space inside the padding.
        var x = paddingLeft + (width - paddingLeft - paddingRight - contentWidth) / 2
        val top = paddingTop + (height - paddingTop - paddingBottom - lineHeight) / 2
        // ascent is negative, so the baseline sits one ascent below the line's top.
        val baseline = top - fontMetrics.ascent

        canvas.save()
        // Clipped to the one line, so characters scrolling in below or out above are hidden.
        canvas.clipRect(0f, top, width.toFloat(), top + lineHeight)
        columns.forEachIndexed { index, column ->
            val columnWidth = columnWidth(column)
            // The column's characters scroll up one line each; between two of them both show.
            val position = charStrategy.columnProgress(progress, index, columns.size) * (column.size - 1)
            // The cap keeps the index inside the column when its progress goes past 1, as it can
            // when columnProgress passes progress through unclamped.
            val current = floor(position).toInt().coerceAtMost(column.size - 1)
            val offset = (position - current) * lineHeight
            drawCentred(canvas, column[current], x, columnWidth, baseline - offset)
            // The last character has none after it to show below.
            if (current + 1 < column.size) {
                drawCentred(canvas, column[current + 1], x, columnWidth, baseline - offset + lineHeight)
            }
            x += columnWidth
        }
        canvas.restore()
    }

    private fun drawCentred(canvas: Canvas, char: Char, left: Float, columnWidth: Float, baseline: Float) {
        val text = char.toString()
        canvas.drawText(text, left + (columnWidth - paint.measureText(text)) / 2, baseline, paint)
    }

    /**
     * A roll still running jumps to its end, so the view shows the new text when attached again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // end() sets the animator to its final value, so progress becomes 1 through the update
        // listener.
        animator?.end()
    }
}
