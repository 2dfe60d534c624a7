/*
 * Carries the current and next times read from a treasure task response.
 */
package com.tt.ug.luckycat.game

data class TreasureDetail(val curTime: Long, val nextTime: Long)
