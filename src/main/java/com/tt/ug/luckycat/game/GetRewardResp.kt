/*
 * Holds a reply's integer code, message and JSON data object as one value.
 */
package com.tt.ug.luckycat.game

import org.json.JSONObject

data class GetRewardResp(val code:Int,val message:String,val data: JSONObject)
