package com.bytedance.ug.sdk.luckycat.impl.new_pendant.timer_pendant

import android.content.Context
import android.util.AttributeSet
import com.bytedance.ug.sdk.luckycat.impl.pendant.impl.SimpleRoundProgress

/**
 * Progress ring counted in whole steps (seconds for the timer pendant) out of a maximum.
 */
class CircleProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SimpleRoundProgress(context, attrs, defStyleAttr) {

    private var maxProgress = 0
    private var currentProgress = 0

    fun setMaxProgress(maxProgress: Int) {
        this.maxProgress = maxProgress
        updateRing()
    }

    fun setProgress(progress: Int) {
        currentProgress = progress
        updateRing()
    }

    /**
     * With no maximum the ring stays empty.
     */
    private fun updateRing() {
        // The Float argument picks the parent's setProgress, not the Int one here, so this does
        // not recurse. Example: 30 of 60 gives 0.5.
        setProgress(if (maxProgress > 0) currentProgress.toFloat() / maxProgress else 0f)
    }
}
