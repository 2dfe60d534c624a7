/*
 * Draws a light sheen sweeping across a circle. Two vertical bands filled with a top-to-bottom
 * gradient are clipped to a circle of radius width/2 centred in the view, and their horizontal
 * position follows progres.
 */
package com.bytedance.ug.sdk.luckycat.impl.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.bytedance.ug.sdk.luckycat.utils.UIUtils

class RedReflectView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?= null,
    defStyleAttr: Int = 0,
    defStyleRes: Int= 0
    ) : View(context,attributeSet, defStyleAttr) {

    private val shinePaint = Paint().apply {
        style = Paint.Style.FILL
        shader = LinearGradient(0f,
            0f,
            0f,
            UIUtils.dip2Px(context, 86f).toFloat(),
            Color.parseColor("#00FFF1DF"),
            Color.parseColor("#FFF1DF"),
            Shader.TileMode.CLAMP)
    }

    private val path = Path()

    /**
     * Sweep position from 0 to 1; setting it does not redraw, so the caller must invalidate the
     * view after changing it.
     */
    var progres = 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Moves the 36dp-wide band pair from fully left of the view at 0 to just past the right
        // edge at 1; with width 100px and 1px per dp, progres 0.5 gives -36 + 136 * 0.5 = 32.
        val leftOffset = -UIUtils.dip2Px(context, 36f) + (UIUtils.dip2Px(context, 36f) + width) * progres
        path.reset()
        // 裁剪成圆形
        path.addCircle(width/2f,height/2f,width/2f, Path.Direction.CW)

        canvas.save()
        canvas.clipPath(path)
        canvas.drawRect(leftOffset + 0f,
            0f,
            leftOffset +UIUtils.dip2Px(context, 16f).toFloat(),
            UIUtils.dip2Px(context, 86f).toFloat(),
            shinePaint
        )
        canvas.drawRect(leftOffset+ UIUtils.dip2Px(context, 26f).toFloat(),
            0f,
            leftOffset + UIUtils.dip2Px(context, 36f).toFloat(),
            UIUtils.dip2Px(context, 86f).toFloat(),
            shinePaint
        )
        canvas.restore()
    }

}
