/*
 * Holds three fixed state numbers, returned by getStateOne through getStateThree, and a
 * currentState that anyone can read but only this object can write.
 */
package com.tt.ug.luckycat.game

object RedPacketStates {

    private const val STATE_ONE = 1

    private const val STATE_TWO = 2

    private const val STATE_THREE = 3

    /**
     * Starts at 0, which matches none of the three state numbers.
     */
    var currentState: Int = 0
        private set

    @JvmStatic
    fun initState() {
    }

    @JvmStatic
    fun resetState() {
    }

    fun getStateOne(): Int {
        return STATE_ONE
    }

    fun getStateTwo(): Int {
        return STATE_TWO
    }

    fun getStateThree(): Int {
        return STATE_THREE
    }

    @JvmStatic
    fun clearState() {
    }

    @JvmStatic
    fun updateState() {

    }
}
