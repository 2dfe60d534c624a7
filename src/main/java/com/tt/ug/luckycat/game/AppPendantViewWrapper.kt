/*
 * Exposes an AppPendantView through IAppPendantView by returning the view itself from getView.
 */
package com.tt.ug.luckycat.game

import android.view.View
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IAppPendantView

class AppPendantViewWrapper(private val pendant: AppPendantView): IAppPendantView {
    override fun getView(): View {
        return pendant
    }
}
