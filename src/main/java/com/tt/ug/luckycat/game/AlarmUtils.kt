package com.tt.ug.luckycat.game

import java.util.Calendar

object AlarmUtils {

    /**
     * Milliseconds (as Timer.schedule takes them) from now until the next time of day [hour]:00,
     * tomorrow's when that time has passed today.
     */
    fun getSecondsNextEarlyMorning(hour: Int): Long {
        val now = Calendar.getInstance()
        val next = (now.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // A time equal to now also rolls over, so the result is never 0. For example, hour 6
            // at 07:30 gives 22.5 h, which is 81,000,000 ms.
            if (!after(now)) {
                add(Calendar.DAY_OF_MONTH, 1)
            }
        }
        return next.timeInMillis - now.timeInMillis
    }
}
