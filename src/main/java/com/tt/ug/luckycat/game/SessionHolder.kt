/*
 * Holds one process-wide LoadingDialog reference, or null when unset.
 */
package com.tt.ug.luckycat.game

object SessionHolder {
    var session: LoadingDialog? = null
}
