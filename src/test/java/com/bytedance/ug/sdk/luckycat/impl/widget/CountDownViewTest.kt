/*
 * Tests CountDownView's label and touch lock. While counting, onTouchEvent consumes touches and
 * the label shows the seconds left, rounded up. When the count ends, the label is empty but
 * visible and touches are no longer consumed. An invisible countdown hides the label until it
 * ends, and resetCountDown ends the count at once.
 */
package com.bytedance.ug.sdk.luckycat.impl.widget

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CountDownViewTest {

    private val view = CountDownView(RuntimeEnvironment.getApplication())
    private val label: TextView = view.findViewById(R.id.pangrowth_dialog_close)!!

    private fun touch(): Boolean {
        val now = SystemClock.uptimeMillis()
        return view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
    }

    @Test
    fun countdownLocksTouchesUntilItFinishes() {
        view.startCountDown(3, false)
        // Robolectric's paused main looper runs the timer callbacks due in the first 1.5 s of the
        // 3 s count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals("3", label.text.toString()) // 2 s left: the whole seconds plus one
        assertTrue(touch())

        // Three more seconds pass the 3 s total, so the finish has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("", label.text.toString())
        assertEquals(View.VISIBLE, label.visibility)
        assertFalse(touch())
    }

    @Test
    fun invisibleCountdownShowsTheLabelOnlyAtTheEndAndResetUnlocks() {
        view.startCountDown(5, true)
        assertEquals(View.INVISIBLE, label.visibility)
        view.resetCountDown()
        assertEquals(View.VISIBLE, label.visibility)
        // false means the view no longer consumes the touch after the reset.
        assertFalse(touch())
    }
}
