/*
 * A base view for task entrances: subclasses supply a layout id and bind its views, and every
 * constructor inflates that layout into this FrameLayout. create moves the view to x,y and
 * attaches it to the Activity's content frame, and destroy detaches it; both return early outside
 * an Activity. Protected helpers wrap LuckyCatSdk reward calls. checkAndGoReward checks a task and
 * may then claim it, checkTaskReward only checks, and goRewardByTaskKey and goReward claim
 * directly. Each helper hands its JSON result to an optional function. isFastClick lets subclasses
 * debounce taps.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import com.bytedance.ug.sdk.luckycat.api.view.ITaskEntrance
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONObject

abstract class TaskEntrance : FrameLayout, ITaskEntrance {

    private val logTag = "TaskEntrance"

    /**
     * Set only by the two-argument constructor and null otherwise; the helpers below take their
     * own taskKey parameter instead.
     */
    var taskKey: String? = null

    /**
     * Lazy, so the cast to Activity only happens on first use in create or destroy; both skip a
     * non-Activity context.
     */
    private val contentViewLazy: Lazy<FrameLayout> = lazy {
        (context as Activity).window.decorView.findViewById<FrameLayout>(android.R.id.content)!!
    }

    /**
     * Both timestamps are written only by isFastClick.
     */
    private var previousClickTime: Long = 0L
    private var currentClickTime: Long = 0L

    constructor(context: Context, taskKey: String) : super(context) {
        this.taskKey = taskKey
        inflateLayout(context)
    }

    constructor(context: Context) : super(context) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
        defStyleAttr) {
        inflateLayout(context)
    }

    private fun getContentView(): FrameLayout {
        return contentViewLazy.value
    }

    /**
     * With this view as the root, the layout is attached here and inflate returns this view, so
     * bindView receives the entrance itself. This runs inside the super-constructor chain, before
     * subclass properties are initialized, so getLayoutId and bindView must not depend on them.
     */
    private fun inflateLayout(context: Context) {
        FrameLayout.inflate(context, getLayoutId(), this).apply {
            bindView(this)
        }
    }

    abstract fun getLayoutId(): Int

    abstract fun bindView(layout: View)

    /////////////////////////////////////////////implement

    override fun create(x: Float, y: Float) {
        // The early return keeps the lazy Activity cast from ever running on a non-Activity
        // context.
        if (context == null || context !is Activity) {
            Logger.d(logTag, "Context is null or not activity.")
            return
        }
        this.x = x
        this.y = y
        bringToFront()
        // A view that already has a parent cannot be added again, so destroy must come before a
        // second create.
        getContentView().addView(this)
    }

    override fun getView(): View {
        return this
    }

    override fun refresh() {
    }

    override fun destroy() {
        if (context !is Activity) {
            return
        }
        // Removing a view that is not a child does nothing, so destroy without a prior create has
        // no effect.
        getContentView().removeView(this)
    }

    /**
     * 校验任务是否完成，并且获取奖励。
     * 无论任务状态如何，只要校验结果带有数据，都会执行callback。
     */

    protected fun checkAndGoReward(taskKey: String, b: ((JSONObject?) -> Unit)? = null) {
        // On success, b receives extra only when it is non-null. On failure, the SDK message is
        // shown.
        val rewardCallback = object : IGoRewardCallback {
            override fun onSuccess(extra: JSONObject?, exposeView: IExposeView?) {
                if (b != null && extra != null) {
                    b.invoke(extra)
                }
            }

            override fun onFail(code: Int, msg: String?) {
                showToast(msg)
            }
        }

        val checkRewardCallback = object : ICheckRewardCallback {
            override fun onSuccess(checkRewardResult: CheckRewardResult) {
                // The reward is claimed when the status is 0, or always for "meal", which also
                // hides the bars. b can then fire twice: once with the check data below and once
                // with the claim's extra. For example, status 0 with non-null data gives both
                // calls.
                if (checkRewardResult.taskStatus == 0 || taskKey.equals("meal")) {
                    val builder = SchemaModel.Builder().setUrl(checkRewardResult.schema)
                    if (taskKey.equals("meal")) {
                        builder.setHideBar(true)
                        builder.setHideStatusBar(true)
                    }
                    LuckyCatSdk.getInstance().goReward(context, builder.build(), rewardCallback)
                }
                if (b != null && checkRewardResult.data != null) {
                    b.invoke(checkRewardResult.data)
                }
            }

            // A failed check shows the SDK message, and b is not called.
            override fun onFail(code: Int, msg: String?) {
                showToast(msg)
            }
        }

        LuckyCatSdk.getInstance().checkTaskReward(taskKey, checkRewardCallback)
    }

    /**
     * Failures are dropped silently, and the function runs only when the result carries data.
     */
    class TaskRewardCallback(private val function: ((JSONObject?) -> Unit)?) : ICheckRewardCallback {
        override fun onFail(code: Int, msg: String?) {}

        override fun onSuccess(checkRewardResult: CheckRewardResult) {

            if (function != null && checkRewardResult.data != null) {
                function.invoke(checkRewardResult.data)
            }
        }

    }

    /**
     * 仅校验任务是否完成，不获取奖励。
     */

    protected fun checkTaskReward(taskKey: String, function: ((JSONObject?) -> Unit)? = null) {
        LuckyCatSdk.getInstance().checkTaskReward(taskKey,
            TaskRewardCallback(function)
        )
    }

    /**
     * 根据 TaskKey 去获取某个任务的任务奖励。
     */
    protected fun goRewardByTaskKey(taskKey: String, function: ((JSONObject?) -> Unit)? = null) {
        // Only "sign_in" and "treasure" map to a URL. Any other key gives null, so nothing is
        // requested and the function is never called.
        val model: SchemaModel? = when (taskKey) {
            "sign_in" -> {
                SchemaModel.Builder()
                    .setUrl("intent://get_reward?task_key=sign_in")
                    .build()
            }
            "treasure" -> {
                SchemaModel.Builder()
                    .setUrl("intent://get_reward?task_key=treasure")
                    .build()
            }
            else -> null
        }
        if (model != null) {
            goReward(model, function)
        }
    }

    protected fun goReward(model: SchemaModel, function: ((JSONObject?) -> Unit)? = null) {
        LuckyCatSdk.getInstance().goReward(
            context, model,
            object : IGoRewardCallback {

                override fun onSuccess(extra: JSONObject?, exposeView: IExposeView?) {
                    if (function != null) {
                        function.invoke(extra)
                    }
                }

                // The toast always uses the fixed sign-in failure string instead of msg.
                // function(null) lets callers see the failure, although a success can also pass a
                // null extra.
                override fun onFail(code: Int, msg: String?) {
                    showToast(context.getString(R.string.task_sign_in_fail))
                    Logger.e(logTag, "goReward error $code $msg")
                    function?.invoke(null)
                }
            })
    }

    /**
     * A null message shows no toast.
     */
    protected fun showToast(msg: String?) {
        if (msg != null) {
            LuckyCatConfigManager.getInstance().showToast(context, msg)
        }
    }

    // 两次点击间隔小于 500ms 视为快速点击
    protected fun isFastClick(): Boolean {
        // Times shift on every call, even a fast one, so the gap is measured between consecutive
        // calls. For example, calls at 1000 ms and 1300 ms return true, and a next call at 1900 ms
        // returns false. The first call compares against 0, so it returns false.
        previousClickTime = currentClickTime
        currentClickTime = System.currentTimeMillis()
        if (currentClickTime - previousClickTime < 500) {
            return true
        }
        return false
    }
}
