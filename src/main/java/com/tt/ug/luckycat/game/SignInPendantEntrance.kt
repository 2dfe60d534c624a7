/*
 * A fixed-size sign-in pendant view that, when tapped, asks LuckyCatSdk to open the sign-in reward
 * through a fixed intent URL and reports a click event. A busy flag blocks repeat taps until the
 * reward flow ends. It is cleared at once on failure or when success brings no expose view;
 * otherwise it is cleared when that view sends "dismiss". signinPendantEventCallback runs after a
 * dismiss or a failure, but not when success returns no view. The ITaskEntrance lifecycle methods
 * do nothing here.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel
import com.bytedance.ug.sdk.luckycat.api.view.IEventListener
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import com.bytedance.ug.sdk.luckycat.api.view.ITaskEntrance
import com.bytedance.ug.sdk.luckycat.utils.UIUtils
import org.json.JSONObject

class SignInPendantEntrance @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                            defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : FrameLayout(context), ITaskEntrance {

    /**
     * Set when a tap is accepted and cleared only in the reward callbacks, so a second goReward
     * cannot start while one is pending.
     */
    private var busy = false

    var signinPendantEventCallback: ActionListener? = null

    init {
        // Inflated with a null root, so the layout's own root params are dropped; the size comes
        // from addView below, 66 by 73 dp converted to pixels.
        val layout = LayoutInflater.from(context)
                .inflate(R.layout.luckcat_sign_in_entrance, null, false)
        addView(layout, LayoutParams(
            UIUtils.dip2Px(context, 66f).toInt(),
            UIUtils.dip2Px(context, 73f).toInt()))

        setOnClickListener {
            if (busy) return@setOnClickListener
            busy = true
            val model = SchemaModel.Builder().setUrl("intent://get_reward?task_key=sign_in")
                    .build()
            LuckyCatSdk.getInstance().goReward(context, model, object : IGoRewardCallback {
                override fun onSuccess(extra: JSONObject?, exposeView: IExposeView?) {
                    // On success the flag stays set until the shown view reports "dismiss"; if
                    // exposeView is null there is no view to wait for, so the flag is cleared
                    // at once.
                    if (exposeView == null) {
                        busy = false
                        return
                    }
                    exposeView?.registerListener(object : IEventListener {
                        override fun onEvent(key: String, params: Map<String, String>?) {
                            if ("dismiss" == key) {
                                busy = false
                                signinPendantEventCallback?.perform()
                            }
                        }
                    })
                }

                override fun onFail(code: Int, msg: String?) {
                    busy = false
                    // No toast when the user cancelled; any other failure code toasts. The
                    // callback below runs in both cases.
                    if (code != IGoRewardCallback.CODE_USER_CANCEL.first) {
                        LuckyCatConfigManager.getInstance().showToast(context, "签到失败，请稍后重试")
                    }
                    signinPendantEventCallback?.perform()
                }
            })
            // Sent on every accepted tap, right after goReward is requested and whatever its
            // outcome; taps blocked by busy return before reaching this.
            EventReporter2.reportEvent("do_task_click", "task_name" to "sign_in")
        }
    }

    /**
     * Position and removal are left to whoever adds this view to a parent.
     */
    override fun create(x: Float, y: Float) {
    }

    override fun refresh() {
    }

    override fun destroy() {
    }

    override fun getView(): View = this
}
