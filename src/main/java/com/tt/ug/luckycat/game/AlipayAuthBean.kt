/*
 * Holds the auth code and Alipay user id that requestUserInfo posts for binding.
 */
package com.tt.ug.luckycat.game

data class AlipayAuthBean(val authCode: String, val userId: String)
