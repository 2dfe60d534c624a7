/*
 * Callback for the sign-in dialog: the next exposed view, errors, and user close.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.view.IExposeView

interface SignInCallback {

    fun onExposed(dialog: IExposeView?)

    fun onError(errorCode: Int, errorMsg: String?)

    fun onClose()
}
