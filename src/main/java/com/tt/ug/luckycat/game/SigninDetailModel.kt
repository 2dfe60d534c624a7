/*
 * Immutable snapshot of sign-in state: signed flag, day rewards, today value, sign-in type and
 * task popup; dayList and today default to empty and zero.
 */
package com.tt.ug.luckycat.game

data class SigninDetailModel(
    val isSigned: Boolean,
    val dayList: List<DayReward> = emptyList(),
    val today: Int = 0,
    val signinType: SigninType,
    val taskPopup: TaskPopup,
    val radicalModel: SigninRadicalModel = SigninRadicalModel(0, ""),
){
    /**
     * Sealed with three object cases, so a when over SigninType can be exhaustive without an else
     * branch.
     */
    sealed class SigninType {
        object SigninTypeFirst : SigninType()
        object SigninTypeSecond : SigninType()
        object SigninTypeThird : SigninType()
    }
}
