/*
 * Adapts a TreasureBoxPendantView to ITreasureBoxPendantView by returning the view itself and
 * passing refresh calls straight to it.
 */
package com.tt.ug.luckycat.game

import android.view.View
import com.bytedance.ug.sdk.luckycat.api.new_pendant.ITreasureBoxPendantView

class TreasureBoxPendantViewWrapper(private val pendant: TreasureBoxPendantView): ITreasureBoxPendantView {
    override fun getView(): View {
        return pendant
    }

    override fun refresh() {
        pendant.refresh()
    }
}
