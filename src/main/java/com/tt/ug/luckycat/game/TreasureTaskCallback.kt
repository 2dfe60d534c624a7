/*
 * Receives treasure task results; TreasureTaskApi invokes it on the main thread.
 */
package com.tt.ug.luckycat.game

interface TreasureTaskCallback {
    fun onSuccess(data: TreasureDetail, model: CommonDoneModel)
    fun onError(code: Int, message: String)
}
