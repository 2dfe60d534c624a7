/*
 * Shows the sign-in popup and handles what follows a tap. showSignInDetail fills the views from
 * the detail's radical model, keeps its rit and the caller's SignInCallback, then shows the
 * dialog. The click listeners bound at construction read those fields later. The video button
 * plays an exciting video ad and then submits the sign-in, the bottom text submits without an ad,
 * and close reports and dismisses. SignInDoneHandler turns the submit result into a
 * SigninProgressDialog or an error for the callback.
 */
package com.tt.ug.luckycat.game

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.service.IWalletService
import com.bytedance.ug.sdk.luckycat.api.utils.ServiceManager
import com.bytedance.ug.sdk.luckycat.impl.widget.CountDownView
import com.bytedance.ug.sdk.luckycat.utils.ContextUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONObject

internal class SignInDialog(mContext: Context) : Dialog(mContext, R.style.pangrowth_luckycat_dialog) {

    val hostContext = mContext

    private var callback: SignInCallback? = null

    /**
     * Holds the popup's rit from showSignInDetail; while it is null or 0, the video button only
     * reports its click.
     */
    private var adCount: Int? = null

    init {
        // Lets the window draw under the status bar, and touches outside the dialog do not dismiss
        // it.
        window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        this.setCanceledOnTouchOutside(false)
        this.setContentView(R.layout.pangrowth_luckycat_radical_dialog_signin)
        val activity = ContextUtils.getActivity(mContext)
        if (activity != null)  {
            this.setOwnerActivity(activity)
        }
        // Listeners are bound after setContentView because findViewById needs the inflated layout;
        // a missing id throws from the !! calls.
        bindClickListeners()
    }

    private fun bindClickListeners() {
        findViewById<CountDownView>(R.id.iv_close)!!.setOnClickListener {
            callback?.onClose()
            Logger.d("SigninHelper", "RadicalSigninDialog onClose")
            this.dismiss()
            reportClickZone("close")
        }

        findViewById<FrameLayout>(R.id.fl_video_btn)!!.setOnClickListener {
            reportClickZone("ad")
            adCount?.run {
                if (this != 0) {
                    requestAdReward(this.toString())
                }
            }
        }

        val tvSkip = findViewById<TextView>(R.id.tittle_msg)!!
        tvSkip.setOnClickListener {
            reportClickZone("little")
            // Skipping submits the sign-in with no ad data and dismisses at once, without waiting
            // for the submit result.
            submitSignIn(null)
            Logger.d("SigninHelper", "RadicalSigninDialog onSkip")
            this.dismiss()
        }
    }

    /**
     * The rit is sent both as the request id and inside extraData under ad_rit, and the same
     * extraData later goes with the sign-in.
     */
    private fun requestAdReward(adRit: String) {
        val extraData = JSONObject()
        extraData.put("ad_rit", adRit)
        CommonAdLoader.startExcitingVideoAd(hostContext,
                CommonAdLoader.ExcitingVideoAdRequest(adRit, extraData, "sign_in"),
                object : StatusListener() {
                    // The sign-in is submitted with ad data once, when the ad closes, whether or
                    // not the reward was granted.
                    override fun onAdClosed(rewarded: Boolean) {
                        submitSignIn(extraData)
                    }

                    // On an ad error the sign-in still goes through, only without ad data.
                    override fun onError(errorCode: Int, msg: String?, sdkErrorCode: Int) {
                        submitSignIn(null)
                    }

                })
    }


    private fun submitSignIn(extraData: JSONObject? = null) {
        SigninDoneApi.submitSignIn(extraData, SignInDoneHandler())
    }


    fun showSignInDetail(detail: SigninDetailModel, callback: SignInCallback) {
        reportShow()
        // The close countdown starts only for a nonzero close type, and its second argument is
        // true only for type 1.
        if (SettingsManager.dialogCloseType != 0) {
            val ivClose = findViewById<CountDownView>(R.id.iv_close)!!
            ivClose.startCountDown(SettingsManager.dialogCloseCountDown, SettingsManager.dialogCloseType == 1)
        }

        val taskPopup = detail.radicalModel
        if (taskPopup.displayTop.isNotEmpty()) {
            findViewById<TextView>(R.id.title_top)!!.text = taskPopup.displayTop
        }

        if (taskPopup.displayMiddle.isNotEmpty()) {
            findViewById<TextView>(R.id.title_middle)!!.text = taskPopup.displayMiddle
        }

        if (taskPopup.displayBtn.isNotEmpty()) {
            findViewById<TextView>(R.id.title_btn)!!.text = taskPopup.displayBtn
        }

        // Only the gold and rmb reward types change the tv_gold label; any other type keeps the
        // layout text.
        if (taskPopup.rewardType == "gold") {
            findViewById<TextView>(R.id.tv_gold)!!.text = "金币"
        } else if (taskPopup.rewardType == "rmb") {
            findViewById<TextView>(R.id.tv_gold)!!.text = "现金"
        }

        // The amount is shown only when it parses as a nonzero Int: "30" is shown, while "0", ""
        // and "1.5" leave the layout text.
        if ((taskPopup.amount.toIntOrNull() ?: 0) != 0) {
            findViewById<TextView>(R.id.tv_max)!!.text =  taskPopup.amount
        }

        if (taskPopup.displayBottom.isNotEmpty()) {
            findViewById<TextView>(R.id.tittle_msg)!!.text = taskPopup.displayBottom
        }

        adCount = taskPopup.rit

        this.callback = callback
        super.show()
    }

    private fun reportShow() {
        val params = JSONObject()
        params.put("task_name", "sign_in")
        params.put("source", "client")
        LuckyCatConfigManager.getInstance().logAppEvent("radical_task_show", params)
    }

    private fun reportClickZone(clickZone: String) {
        val params = JSONObject()
        params.put("task_name", "sign_in")
        params.put("click_zone", clickZone)
        params.put("source", "client")
        LuckyCatConfigManager.getInstance().logAppEvent("radical_task_click", params)
    }

    /**
     * Resets the close countdown on every dismiss, including those from the click handlers and
     * from SignInDoneHandler.
     */
    override fun dismiss() {
        findViewById<CountDownView>(R.id.iv_close)!!.resetCountDown()
        super.dismiss()
    }

    inner class SignInDoneHandler : SignInDoneListener {
        override fun onDone(detail: SigninDetailModel) {
            val dialog = SigninProgressDialog(context, TreasureDialogPresenter(detail))
            val activity = ContextUtils.getActivity(context)
            // The progress dialog is shown, and this one dismissed, only while the resolved
            // activity is alive. Otherwise the caller gets CODE_CONTEXT_ILLEGAL and this dialog is
            // not dismissed here.
            if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                callback?.onExposed(dialog)
                dialog.show()
                dismiss()
            } else {
                callback?.onError(IGoRewardCallback.CODE_CONTEXT_ILLEGAL.first, IGoRewardCallback.CODE_CONTEXT_ILLEGAL.second)
            }
            (ServiceManager.getInstance().getService(IWalletService::class.java) as IWalletService).notifyUpdateWallet()
            // Like the wallet refresh above, the do_task_done event runs in both branches.
            val params = JSONObject()
            params.put("task_name", "sign_in")
            params.put("source", "client")
            LuckyCatConfigManager.getInstance().logAppEvent("do_task_done", params)
        }

        /**
         * A failed submit reports the error and closes the popup.
         */
        override fun onDoneError(errorCode: Int, errorMsg: String?) {
            callback?.onError(errorCode, errorMsg)
            dismiss()
        }

    }


    companion object {
        const val TAG = "RadicalSigninDialog"
    }



}
