/*
 * Shows sign-in progress in a full-screen dialog that cannot be cancelled, with its content driven
 * by a TaskPresenter. The constructor sets window flags, inflates the layout, binds the owner
 * Activity and finds the views, then attaches itself to the presenter; dismiss() detaches it, so
 * attach and detach bracket the dialog's life. The presenter pushes the title, day text, button
 * text and day rewards through the overriding setters. The close view sends taps to
 * presenter.close() and the confirm button sends them to presenter.showReward(). show() and
 * dismiss() also notify the optional mEventListener and report dialog events.
 */
package com.tt.ug.luckycat.game

import android.app.Dialog
import android.content.Context
import android.app.Activity
import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.api.view.IEventListener
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import com.bytedance.ug.sdk.luckycat.impl.signin.SigninProgressView
import com.bytedance.ug.sdk.luckycat.impl.widget.CountDownView
import com.bytedance.ug.sdk.luckycat.utils.ContextUtils
import android.widget.ImageView
import android.widget.TextView
import org.json.JSONObject

class SigninProgressDialog(context: Context, presenter: TaskPresenter) : Dialog(context, R.style.pangrowth_luckycat_dialog), IExposeView, PopupView {
    /**
     * Assigned from outside. While it is null, show() and dismiss() only report their events.
     */
    override var mEventListener: IEventListener? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var confirmButton: TextView? = null
    private var tagView: TextView? = null
    private var imageView: ImageView? = null
    private var progressView: SigninProgressView? = null
    private var model: SigninDetailModel? = null
    val presenter: TaskPresenter = presenter
    private var paint: Paint? = null


    /**
     * setContentView must run before initViews, because findViewById searches the inflated
     * content. In the other order every view stays null and all setters do nothing.
     */
    init {
        paint = Paint()
        // Together with the fullscreen layout flag, this lets the dialog content extend under a
        // translucent status bar.
        getWindow()?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        getWindow()?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        getWindow()?.getDecorView()?.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        // With setCancelable(false) in initViews, neither an outside tap nor the back key
        // dismisses the dialog. Closing goes through the close view to presenter.close().
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.pangrowth_luckycat_dialog_signin_done)
        // The owner Activity is set only when the context resolves to one; otherwise getActivity()
        // returns null.
        val ownerActivity: Activity? = ContextUtils.getActivity(context)
        if (ownerActivity != null) {
            setOwnerActivity(ownerActivity)
        }
        initViews()
    }

    private fun initViews() {
        titleView =
            findViewById<TextView?>(R.id.pangrowth_tv_dialog_signin_done_title)
        subtitleView =
            findViewById<TextView?>(R.id.pangrowth_tv_dialog_signin_done_subtitle)
        confirmButton =
            findViewById<TextView?>(R.id.pangrowth_tv_dialog_signin_done_btn)
        tagView =
            findViewById<TextView?>(R.id.pangrowth_tv_dialog_signin_done_tag)
        progressView =
            findViewById<SigninProgressView?>(R.id.pangrowth_tv_dialog_signin_done_pb)
        val closeView =
            findViewById<CountDownView?>(R.id.pangrowth_dialog_signin_close)
        if (closeView != null) {
            closeView.setOnClickListener(View.OnClickListener { v: View? -> presenter.close() })
        }
        // A type of 0 starts no countdown. Type 1 calls startCountDown(dialogCloseCountDown,
        // true), and any other non-zero type, such as 2, passes false.
        if (SettingsManager.dialogCloseType != 0) {
            val mCountDownView: CountDownView? =
                findViewById<CountDownView?>(R.id.pangrowth_dialog_signin_close)
            mCountDownView?.startCountDown(
                SettingsManager.dialogCloseCountDown,
                SettingsManager.dialogCloseType == 1
            )
        }

        setCancelable(false)
        confirmButton?.setOnClickListener(
            View.OnClickListener { v: View? ->
                presenter.showReward()
            }
        )

        // Attaching happens last, so any setter the presenter calls already finds its views.
        presenter.attachView(this)
    }


    private fun playRewardVideo(doneModel: SigninDoneModel) {
        LuckyCatConfigManager.getInstance().preloadRewardVideoAd(
            ownerActivity,
            doneModel.adRit.toString(),
            JSONObject(),
            object : IRewardVideoAdCallback {
                override fun onRewardSuccess(rewardData: RewardData) {
                }

                override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
                }
            })
    }

    /**
     * The dialog is on screen before the listener hears "show", and the done_dialog_show event is
     * reported even without a listener.
     */
    override fun show() {
        super.show()
        if (this.mEventListener != null) {
            mEventListener!!.onEvent("show", null)
        }
        EventReporter2.reportEvent("done_dialog_show", "task_name" to "sign_in")
    }

    /**
     * detachView runs last. Since attachView is only called from initViews, a dismissed dialog is
     * not rebound to the presenter.
     */
    override fun dismiss() {
        super.dismiss()
        if (this.mEventListener != null) {
            mEventListener!!.onEvent("dismiss", null)
        }
        EventReporter2.reportEvent("done_dialog_finish", "task_name" to "sign_in")
        presenter.detachView()
    }

    /**
     * textSize is taken in pixels: 42 gives 42 px on any screen density. A missing title view
     * makes this a no-op, and the same holds for the other setters.
     */
    override fun setTitle(textSize: Int, title: CharSequence) {
        if (titleView != null) {
            titleView!!.setText(title)
            titleView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        }
    }

    override fun setDayText(textSize: Int, text: CharSequence) {
        if (subtitleView != null) {
            subtitleView!!.setText(text)
            subtitleView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        }
    }

    override fun setButtonText(textSize: Int, text: CharSequence) {
        if (confirmButton != null) {
            confirmButton!!.setText(text)
            confirmButton!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        }
    }

    /**
     * The days list, the signed day count and today's flag are all passed to the progress view
     * unchanged.
     */
    override fun showTasks(
        days: List<DayReward>,
        signinDay: Int,
        hasTodaySignin: Boolean
    ) {
        if (progressView != null) {
            progressView!!.setDays(days, signinDay, hasTodaySignin)
        }
    }

    /**
     * Only calls advanceProgress(). The days and signinDay arguments are not passed on.
     */
    override fun appendTasks(days: List<DayReward>, signinDay: Int) {
        if (progressView != null) {
            progressView!!.advanceProgress()
        }
    }

    /**
     * Returns null when the constructor's context did not resolve to an Activity.
     */
    override fun getActivity(): Activity? {
        return ownerActivity
    }

    override fun setConfirmEnabled(enabled: Boolean) {
        // Disabled while the reward ad plays, enabled again when it ends.
        confirmButton?.setEnabled(enabled)
    }

    /**
     * The progress view serves as the anchor; it is null if the layout lacks that id.
     */
    override fun getAnchorView(): View? {
        return progressView
    }


    companion object {
        const val TAG = "SigninProgressDialog"

        const val REWARD_PREFIX = "恭喜你获得 "
    }
}
