/*
 * Clickable entrance view that opens the meal task page and tells its listener when that page is
 * dismissed or fails to open. The loading flag blocks repeat clicks from the moment the page is
 * requested until the dismiss event or the failure callback clears it. Each accepted click also
 * reports a do_task_click event. The create, refresh and destroy hooks do nothing, and getView
 * returns the view itself.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel
import com.bytedance.ug.sdk.luckycat.api.view.IEventListener
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import com.bytedance.ug.sdk.luckycat.api.view.ITaskEntrance
import org.json.JSONObject

/**
 * attrs, defStyleAttr and defStyleRes are accepted, but only the context reaches FrameLayout.
 */
class MealPendantView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0, defStyleRes: Int = 0) :
        FrameLayout(context), ITaskEntrance {

    /**
     * Cleared only by a dismiss event or onFail, so if neither arrives, further clicks are
     * ignored.
     */
    private var loading = false
    var mealPendantEventCallback: ActionListener? = null

    override fun create(screenX: Float, screenY: Float) {
    }

    override fun refresh() {
    }

    override fun destroy() {
    }

    override fun getView(): View {
        return this
    }

    init {
        // Inflated without a parent and then added at wrap-content size, so the layout root's own
        // size params are not used.
        val itemView = LayoutInflater.from(context).inflate(R.layout.luckcat_meal_allowance_entrance, null, false)
        addView(itemView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        setOnClickListener {
            if (loading) return@setOnClickListener
            loading = true
            val model = SchemaModel.Builder()
                    .setUrl("${LuckyCatConfigManager.getInstance().pageBaseUrl}page/task_meal")
                    .setHideBar(true)
                    .setHideStatusBar(true)
                    .build()
            LuckyCatSdk.getInstance().goReward(context, model, object : IGoRewardCallback {
                override fun onSuccess(extra: JSONObject?, exposeView: IExposeView?) {
                    // With no expose view, no listener is registered and loading stays true.
                    exposeView?.registerListener(object : IEventListener {
                        override fun onEvent(key: String, params: Map<String, String>?) {
                            if (key == "dismiss") {
                                loading = false
                                mealPendantEventCallback?.perform()
                            }
                        }
                    })
                }

                override fun onFail(code: Int, msg: String?) {
                    loading = false
                    // A user cancel is silent, any other failure shows a retry toast, and the
                    // listener is called either way.
                    if (code != IGoRewardCallback.CODE_USER_CANCEL.first) {
                        LuckyCatConfigManager.getInstance().showToast(context, "请稍后重试")
                    }
                    mealPendantEventCallback?.perform()
                }
            })
            // Sent on every accepted click, right after the page request and regardless of its
            // outcome.
            EventReporter2.reportEvent("do_task_click", Pair("task_name", "meal"))
        }
    }


}
