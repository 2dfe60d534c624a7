package com.bytedance.ug.sdk.luckycat.impl.ad

import android.view.View

/**
 * Hears a banner ad: its view once rendered, a load failure, or the user's dislike.
 */
interface IBannerAdCallback {
    /**
     * view is the rendered banner for the host to add to its layout.
     */
    fun onRenderSuccess(view: View)

    fun onFail(code: Int, msg: String)

    fun onDislikeSelect()
}
