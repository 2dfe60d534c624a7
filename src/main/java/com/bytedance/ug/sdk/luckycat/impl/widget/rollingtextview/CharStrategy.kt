package com.bytedance.ug.sdk.luckycat.impl.widget.rollingtextview

/**
 * How a [RollingTextView] rolls each column of characters.
 *
 * [factor] is the share of the whole animation that one column takes to roll, 0 to 1: with 1 all
 * columns roll together; with less, columns start one after another from left to right.
 */
class CharStrategy(private val factor: Double) {

    /**
     * The characters a column shows on its way from [from] to [to]: the run of [charOrder] between
     * them when both are found in that order, otherwise just the two.
     */
    fun findCharPath(from: Char, to: Char, charOrder: CharSequence): List<Char> {
        // Equal ends give a one-character path, so the column stays still.
        if (from == to) return listOf(to)
        val start = charOrder.indexOf(from)
        // The new character is looked for only after the old one. With order "0123456789", '3' to
        // '6' passes 3,4,5,6, but '6' to '3' gives just 6,3.
        val end = if (start >= 0) charOrder.indexOf(to, start + 1) else -1
        return if (end > start) charOrder.subSequence(start, end + 1).toList() else listOf(from, to)
    }

    /**
     * Progress of column [index] of [count] when the whole animation is at [progress].
     */
    fun columnProgress(progress: Float, index: Int, count: Int): Float {
        val span = factor.coerceIn(0.0, 1.0)
        if (count <= 1 || span >= 1.0) return progress
        // With no span, every column jumps straight to its end when the roll finishes.
        if (span <= 0.0) return if (progress >= 1f) 1f else 0f
        // Example: factor 0.5 and 3 columns start at 0, 0.25 and 0.5, each taking half the roll,
        // so the last ends exactly at 1.
        val start = (1.0 - span) * index / (count - 1)
        return ((progress - start) / span).coerceIn(0.0, 1.0).toFloat()
    }
}
