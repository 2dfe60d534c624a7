package com.tt.ug.luckycat.game

object TreasureShowTrackLambda :
    Function0<Unit> {
    override fun invoke() {
        trackShow()
    }

    private fun trackShow() {
        // Reports a do_task_show event with task_name treasure each time this shared object is
        // invoked.
        EventReporter2.reportEvent("do_task_show", "task_name" to "treasure")
    }

}
