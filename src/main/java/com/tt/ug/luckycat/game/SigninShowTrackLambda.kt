/*
 * Reports a do_task_show event with task_name sign_in when invoked as a zero-argument function.
 */
package com.tt.ug.luckycat.game

object SigninShowTrackLambda :
    Function0<Unit> {
    override fun invoke() {
        trackShow()
    }

    private fun trackShow() {
        EventReporter2.reportEvent("do_task_show", "task_name" to "sign_in")
    }


}
