/*
 * Parcelable description of a red popup: whether it shows, its amount and display texts, login
 * need, retain-dialog settings and how its link opens.
 */
package com.tt.ug.luckycat.game

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code, so the model can be passed in a Bundle or Intent.
 */
@Parcelize
data class RedPopupModel(
        val errNo: Int = 0,

        //是否弹窗 false:不弹窗
        val pop: Boolean = true,
        val amount: Int = 8,
        //是否需要登录 false不需要
        val needLogin: Boolean = false,
        val displayTitle: String = "",
        val displayUnit: String = "",
        val displayTag: String = "",
        val displayOpenIconUrl: String = "",
        val dialogKey: String = "",

        // 是否需要二次挽留弹窗
        val showRetainDialog: Boolean = true,
        // 二次弹窗文案
        val retainDisplay: String = "",
        // 打开方式
        val openType: Int = 1,
        // 打开链接
        val actionUrl: String = "",
        val toastText: String = ""
) : Parcelable
