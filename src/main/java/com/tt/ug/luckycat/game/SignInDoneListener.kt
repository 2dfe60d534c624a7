/*
 * Result listener for submitting sign-in: the updated detail model, or an error.
 */
package com.tt.ug.luckycat.game

interface SignInDoneListener {

    fun onDone(detail: SigninDetailModel)

    fun onDoneError(errorCode: Int, errorMsg: String?)
}
