/*
 * Turns the data object of a successful reward reply into the caller's result type.
 */
package com.tt.ug.luckycat.game

import org.json.JSONObject

interface RewardConverter<T> {
    fun parse(response: JSONObject): T
}
