package com.bytedance.ug.sdk.luckycat.api.new_pendant

/** The timer red packet pendant: the host starts it when its video plays, pauses and resumes it with the player. */
interface ITimerPendantView : IPendantView {
    /**
     * The Boolean tells the host whether the timer actually started.
     */
    fun start(): Boolean

    fun resume()

    fun pause()
}
