/*
 * Account details parsed from server responses; userId holds the masked account id.
 */
package com.tt.ug.luckycat.game

class AlipayUserInfo(val userId: String) {
    var accountIdMask: String? = null
    var nickName: String? = null
    var expireDate: String? = null
}
