/*
 * Callback contract for a displayed view: it is given the view and then told when the view is
 * shown, dismissed or completed, and of errors and warnings, each with a code and an optional
 * message.
 */
package com.tt.ug.luckycat.game

import android.view.View

interface ViewEventListener {
    fun bindView(view: View)

    /**
     * 展示出来
     */
    fun onShow()

    /**
     * 展示界面被关闭
     */
    fun onDismiss()

    /**
     * 完成后的回调
     */
    fun onComplete()

    /**
     * 异常回调
     */
    fun onError(code: Int, msg: String?)

    /**
     * 告警回调
     */
    fun onWarning(code: Int, msg: String?)
}
