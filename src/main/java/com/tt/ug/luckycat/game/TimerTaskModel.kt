/*
 * Holds timer task settings in a Parcelable form so they can be passed through Intents or Bundles.
 * The parcel constructor and writeToParcel must handle the same fields in the same order and with
 * the same types. CREATOR rebuilds instances from a Parcel through that constructor.
 */
package com.tt.ug.luckycat.game

import android.os.Parcel
import android.os.Parcelable

class TimerTaskModel() : Parcelable {
    var availableCashText: String? = null
    var availableCashMaxAmount: Int = 0
    var residualTaskCount: Int = 0
    var videoViewingDuration: Int = 0
    /**
     * Defaults to 2000 and is a Long, so it travels with writeLong and readLong, unlike the Int
     * fields around it.
     */
    var bubbleShownDuration: Long = 2000L
    var adRit: String? = null

    /**
     * The printed labels differ from the property names, e.g. availableGettingCashAmountText
     * stands for availableCashText, so log searches must use these labels.
     */
    override fun toString(): String {
        return """ShortPlayTimerTaskModel
            [availableGettingCashAmountText = $availableCashText, availableGettingCashMaxAmount = $availableCashMaxAmount, 
            residualTaskCount = $residualTaskCount, videoViewingDuration = $videoViewingDuration,
            bubbleShownDuration = $bubbleShownDuration, adRit = $adRit]
        """.trimIndent()
    }

    /**
     * Reads in exactly the order writeToParcel writes: string, three ints, long, string. A new
     * field must go at the same position in both methods, or every later value shifts.
     */
    constructor(parcel: Parcel) : this() {
        availableCashText = parcel.readString()
        availableCashMaxAmount = parcel.readInt()
        residualTaskCount = parcel.readInt()
        videoViewingDuration = parcel.readInt()
        bubbleShownDuration = parcel.readLong()
        adRit = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(availableCashText)
        parcel.writeInt(availableCashMaxAmount)
        parcel.writeInt(residualTaskCount)
        parcel.writeInt(videoViewingDuration)
        parcel.writeLong(bubbleShownDuration)
        parcel.writeString(adRit)
    }

    /**
     * 0 because the parcel holds only strings and numbers, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Parcelable unpacking finds it as the static CREATOR field of
     * TimerTaskModel.
     */
    companion object CREATOR : Parcelable.Creator<TimerTaskModel> {
        override fun createFromParcel(parcel: Parcel): TimerTaskModel {
            return TimerTaskModel(parcel)
        }

        override fun newArray(size: Int): Array<TimerTaskModel?> {
            return arrayOfNulls(size)
        }
    }
}
