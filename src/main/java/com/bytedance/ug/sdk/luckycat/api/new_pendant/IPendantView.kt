package com.bytedance.ug.sdk.luckycat.api.new_pendant

import android.view.View

/**
 * A pendant made by ILuckyCatService.createPendantView; the host adds its view to the screen.
 */
interface IPendantView {
    /**
     * The host owns placing this view in its layout.
     */
    fun getView(): View
}
