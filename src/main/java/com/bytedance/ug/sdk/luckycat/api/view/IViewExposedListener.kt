package com.bytedance.ug.sdk.luckycat.api.view

/**
 * Told once the page opened for a task is shown, with the view that shows it.
 */
interface IViewExposedListener {
    /**
     * exposeView lets the caller register an IEventListener on the shown page.
     */
    fun onExpose(exposeView: IExposeView)
}
