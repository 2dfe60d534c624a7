/*
 * Listener that receives either a loaded SigninDetailModel or an error code and message.
 */
package com.tt.ug.luckycat.game

interface SignInDetailListener {

    fun onDetailLoaded(detail: SigninDetailModel)

    fun onDetailError(errorCode: Int, errorMsg: String?)
}
