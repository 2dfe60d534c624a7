/*
 * Keeps a daily quota of screen ads and a show probability, both mirrored in shared preferences so
 * they survive restarts. The values load once when the object is first used. updateFromJson
 * applies server parameters and clamps the remaining amount to the new total. getCurrentAmount
 * refills the remaining amount at each new local day. decrementCurrentAmount spends one.
 */
package com.tt.ug.luckycat.game

import android.text.format.DateUtils
import com.bytedance.ug.sdk.luckycat.utils.SharePrefHelper

import java.util.TimeZone

import org.json.JSONObject

internal object ScreenAdQuota {
    private val SCREEN_SHOW_PROBABILITY_KEY = "screen_show_probability"
    private val SCREEN_TOTAL_AMOUNT_KEY = "screen_total_amount"
    private val CURRENT_AMOUNT_KEY = "current_amount"
    private val ZERO_TIME_STAMP_KEY = "zero_time_stamp"

    /**
     * A value of -1 means no probability has arrived from the server yet.
     */
    private var screenShowProbability = SharePrefHelper.getInstance().getPref(SCREEN_SHOW_PROBABILITY_KEY, -1L)
    private var screenTotalAmount = SharePrefHelper.getInstance().getPref(SCREEN_TOTAL_AMOUNT_KEY, 0L)
    /**
     * A value of -1 means the remaining amount has never been seeded from a server total.
     */
    private var currentAmount = SharePrefHelper.getInstance().getPref(CURRENT_AMOUNT_KEY, -1L)
    private var zeroTimeStamp = SharePrefHelper.getInstance().getPref(ZERO_TIME_STAMP_KEY, 0L)

    fun getScreenShowProbability() = screenShowProbability

    fun getCurrentAmount(): Long {
        // Floors to a local day using the zone offset, e.g. at UTC+8 the mark is 8 hours
        // before UTC midnight; DST is ignored.
        val offset = TimeZone.getDefault().rawOffset
        val currentTimeStamp = (System.currentTimeMillis() + offset) / DateUtils.DAY_IN_MILLIS * DateUtils.DAY_IN_MILLIS - offset

        // A new day restores the full daily amount.
        if (zeroTimeStamp != currentTimeStamp) {
            // An unseeded amount stays -1 across day changes until updateFromJson seeds it.
            if (currentAmount != -1L) {
                currentAmount = screenTotalAmount
                SharePrefHelper.getInstance().setPref(CURRENT_AMOUNT_KEY, currentAmount)
            }
            zeroTimeStamp = currentTimeStamp
            SharePrefHelper.getInstance().setPref(ZERO_TIME_STAMP_KEY, zeroTimeStamp)
        }
        // Hides the -1 sentinel from callers, so an unseeded quota reads as 0.
        return maxOf(currentAmount, 0L)
    }

    fun updateFromJson(data: JSONObject) {
        data.optJSONObject("ad_params")?.let {
            screenShowProbability = it.optLong(SCREEN_SHOW_PROBABILITY_KEY, -1L)
            screenTotalAmount = it.optLong(SCREEN_TOTAL_AMOUNT_KEY, 0L)
            // The first server total seeds the remaining amount.
            if (currentAmount == -1L) {
                currentAmount = screenTotalAmount
                SharePrefHelper.getInstance().setPref(CURRENT_AMOUNT_KEY, currentAmount)
            }
            // A lowered total caps what is left, for example 7 remaining under a new total of 3
            // becomes 3.
            if (currentAmount > screenTotalAmount){
                currentAmount = screenTotalAmount
                SharePrefHelper.getInstance().setPref(CURRENT_AMOUNT_KEY, currentAmount)
            }
        }
        // Runs even when ad_params is absent, which rewrites the values already held.
        SharePrefHelper.getInstance().setPref(SCREEN_SHOW_PROBABILITY_KEY, screenShowProbability)
        SharePrefHelper.getInstance().setPref(SCREEN_TOTAL_AMOUNT_KEY, screenTotalAmount)
    }

    fun decrementCurrentAmount() {
        // Stops at zero, so extra calls never drive the amount negative.
        if (currentAmount > 0) {
            currentAmount--
            SharePrefHelper.getInstance().setPref(CURRENT_AMOUNT_KEY, currentAmount)
        }
    }
}
