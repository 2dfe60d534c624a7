/*
 * Parcelable result model in which every field has a default, so CommonDoneModel() builds an empty
 * instance; takeCashType defaults to 1, while every other number defaults to 0 and every string to
 * empty.
 */
package com.tt.ug.luckycat.game

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CommonDoneModel(
    val rewardNo: Int = 0,
    val rewardTips: String = "",
    val rewardType: String = "",
    val rewardAmount: Int = 0,

    val showAd: Boolean = false,
    val adAmount: Int = 0,
    val adRit: Int = 0,
    val adTaskKey: String = "",
    val displayBtn: String = "",
    val displayTag: String = "",
    val displayTitleFirst: String = "",
    val displayTitleSecond: String = "",
    val displayBottomBtn: String = "",
    val bottomBtnSchema: String = "",

    val withdrawDisplay: String = "",
    val withdrawKey: String = "",
    val withdrawAmount: Int = 0,
    val takeCashType: Int = 1,
    val takeCashRit: Int = 0

) : Parcelable
