package com.bytedance.ug.sdk.luckycat.impl.browser

import android.support.annotation.Keep

@Keep
data class RenderObject(
        val action: String,// show destroy dislike
        var ad_rit: String?,
        val ad_type: String?,
        val bounds: Bounds = Bounds(),
        val corners: List<Float> = arrayListOf(0f, 0f, 0f, 0f),
        val layout_type: String?,
        val view_id: String
) {

    @Keep
    data class Bounds(
            val height: Float = 0f,
            val width: Float = 0f,
            val x: Float = 0f,
            val y: Float = 0f
    )

    @Keep
    interface RenderResultListener {
        /**
         * 渲染结果统一上报
         * @param viewId 此次结果的唯一标志
         * @param action show::曝光成功，destroy::广告销毁，dislike::点击取消
         * @param status [STATUS_OK] [STATUS_ERR_ON_CREATE] [STATUS_ERR_ON_SHOW] [STATUS_ERR_ON_REQ_REPEAT]
         * @param hitCache 是否命中缓存
         * @param code 错误码
         * @param msg 错误信息
         */
        fun result(viewId: String, action: String, status: Int, hitCache: Boolean, code: Int = 0, msg: String = "")
    }

    companion object {
        const val ACTION_SHOW = "show"
        const val ACTION_DESTROY = "destroy"
        const val ACTION_DISLIKE = "dislike"

        /**
         * Passed as the status of RenderResultListener.result; success is 1 and failures are 2 to
         * 4.
         */
        const val STATUS_OK = 1 // 成功
        const val STATUS_ERR_ON_CREATE = 2 // 创建失败
        const val STATUS_ERR_ON_SHOW = 3 // 展示失败
        const val STATUS_ERR_ON_REQ_REPEAT = 4 // 创建失败被拦截
    }
}
