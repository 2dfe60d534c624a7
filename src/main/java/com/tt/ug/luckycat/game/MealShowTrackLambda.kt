/*
 * Reports a do_task_show event with task_name meal when invoked as a zero-argument function.
 */
package com.tt.ug.luckycat.game

object MealShowTrackLambda :
    Function0<Unit> {
    override fun invoke() {
        trackShow()
    }

    private fun trackShow() {
        EventReporter2.reportEvent("do_task_show", "task_name" to "meal")
    }
}
