/*
 * Shows a task-completion dialog as an activity, built from a CommonDoneModel passed as a
 * parcelable extra under "model". onCreate finds the views, then bind fills the icon, title, tag
 * and button, fitting each text to a width through TextSizeUtils. When the model allows an ad,
 * setupButton preloads a reward video and a button click starts it. RewardCallback then asks
 * RewardTaskManager for the reward, keeping first and repeat grants apart. Closing from the close
 * view or either button path goes through finish, which sends the dismiss event with endStatus and
 * reports a finish event.
 */
package com.bytedance.ug.sdk.luckycat.impl.common_done_dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.base.BaseActivity
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney
import com.bytedance.ug.sdk.luckycat.api.view.IEventListener
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import com.bytedance.ug.sdk.luckycat.impl.widget.CountDownView
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.UIUtils
import com.tt.ug.luckycat.game.CommonDoneModel
import com.tt.ug.luckycat.game.EventReporter2
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.RewardMoneyCallback
import com.tt.ug.luckycat.game.RewardTaskManager
import com.tt.ug.luckycat.game.SettingsManager
import com.tt.ug.luckycat.game.TextSizeUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Open so subclasses can override setupButton, the two ad-button hooks and getTaskName; the base
 * class returns an empty task name for events and for the ad request.
 */
open class CommonDoneDialogActivity : BaseActivity(), IExposeView {

    companion object {
        const val TAG = "CommonDoneDialogActivity"

        /**
         * NEW_TASK lets this start from a non-activity context such as the application context.
         * The extra key must stay "model", since onCreate reads it under that key.
         */
        fun start(context: Context, model: CommonDoneModel) {
            val intent = Intent(context, CommonDoneDialogActivity::class.java).apply {
                putExtra("model", model)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private var titleView: TextView? = null
    private var buttonView: TextView? = null
    private var tagView: TextView? = null
    private var imageView: ImageView? = null
    private var bottomButton: TextView? = null
    private var iconView: View? = null
    /**
     * Filled through registerListener; while it is null, show and dismiss events are simply not
     * sent.
     */
    override var mEventListener: IEventListener? = null
    /**
     * Set only in bind; showRewardAd and RewardCallback read it with !!, so the ad button must not
     * fire before bind has run.
     */
    private var model: CommonDoneModel? = null
    /**
     * Becomes "ad" only when the ad button closes the dialog; finish sends it as end_status, or an
     * empty string while it is still null.
     */
    var endStatus: String? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pangrowth_luckycat_dialog_common_done)
        setFinishOnTouchOutside(false)
        // Portrait is forced only below API 26; on 26 and above the requested orientation is left
        // unchanged.
        if (Build.VERSION.SDK_INT < 26) {
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        initViews()
        mEventListener?.onEvent("show", null)
        // Without a model the dialog closes at once instead of showing empty views.
        intent?.getParcelableExtra<CommonDoneModel>("model")?.let {
            bind(it)
        } ?: run {
            finish()
            mEventListener?.onEvent("dismiss", null)
        }
    }

    private fun initViews() {
        titleView = findViewById(R.id.pangrowth_tv_dialog_common_done_title)
        buttonView = findViewById(R.id.pangrowth_tv_dialog_common_done_btn)
        tagView = findViewById(R.id.pangrowth_tv_dialog_common_done_tag)
        iconView = findViewById(R.id.pangrowth_v_dialog_common_done_icon)
        bottomButton = findViewById(R.id.pangrowth_tv_dialog_common_done_btm_btn)

        // Enlarges the bottom button's touch area by 10dp, converted to pixels for the current
        // screen density.
        bottomButton?.let {
            UIUtils.expandViewTouchDelegate(
                it,
                UIUtils.dip2Px(this, 10f).toInt()
            )
        }

        val closeView: CountDownView? = findViewById(R.id.pangrowth_dialog_common_close)
        closeView?.setOnClickListener { finish() }
        // Type 0 shows no countdown; any other type starts one of dialogCloseCountDown, with the
        // flag true only for type 1.
        if (SettingsManager.dialogCloseType != 0) {
            closeView?.startCountDown(
                SettingsManager.dialogCloseCountDown,
                SettingsManager.dialogCloseType == 1
            )
        }
        // This listener serves the ad case; setupButton replaces it with a plain finish when the
        // ad conditions fail. The ad starts and the subclass hook runs first, then endStatus is
        // set before finish so the dismiss event carries "ad".
        buttonView?.setOnClickListener {
            showRewardAd()
            onAdButtonClick()

            endStatus = "ad"
            finish()
        }
    }

    /**
     * The same extraData object goes to the ad start and, through RewardCallback, to the reward
     * request, so the task key, amount and ad_rit match in both calls.
     */
    private fun showRewardAd() {
        val extraData = JSONObject().apply {
            put("task_key", model!!.adTaskKey)
            put("amount", model!!.adAmount)
            put("ad_rit", model!!.adRit.toString())
            put("ad_alias_position", "box")
        }
        LuckyCatConfigManager.getInstance()
            .startRewardVideoAd(
                this,
                model!!.adRit.toString(),
                extraData,
                getTaskName(),
                RewardCallback(this, extraData)
            )
    }

    /**
     * Used only for preloading, where ad results are ignored.
     */
    private class NoOpRewardCallback : IRewardVideoAdCallback {
        override fun onRewardSuccess(rewardData: RewardData) {}
        override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {}
    }

    private class RewardCallback(val activity: CommonDoneDialogActivity, val params: JSONObject) :
        IRewardVideoAdCallback {
        /**
         * Volatile so a flag written in a grant callback is visible to a later onRewardSuccess,
         * even when that arrives on another thread.
         */
        @Volatile
        private var firstGranted: Boolean = false

        @Volatile
        private var repeatGranted: Boolean = false

        override fun onRewardSuccess(rewardData: RewardData) {
            // Only result code 2 requests a reward; the flags keep each kind from being requested twice
            if (rewardData.resultCode == 2) {
                // isAwardAgain picks the repeat path, which passes true to requestReward;
                // otherwise the first-grant path passes false.
                if (rewardData.isAwardAgain) {
                    if (!repeatGranted) {
                        RewardTaskManager.requestReward(
                            activity.model!!.adTaskKey,
                            params,
                            true,
                            RepeatGrantCallback(this)
                        )
                    }
                } else {
                    if (!firstGranted) {
                        RewardTaskManager.requestReward(
                            activity.model!!.adTaskKey,
                            params,
                            false,
                            FirstGrantCallback(this)
                        )
                    }
                }
            }
        }

        /**
         * The error object is built only for the log line; no reward is requested and neither
         * grant flag changes.
         */
        override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
            val error = JSONObject()
            try {
                error.put("error_code", errorCode)
                error.put("error_msg", "start exciting video ad error")
                error.put("detail_error_sdk", sdkErrorCode)
                error.put("detail_error_msg", errorMsg)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            LuckyCatConfigManager.getInstance()
                .showToast(activity, "播放失败，请稍后重试")
            Logger.e(TAG, "start exciting video ad error, error info = $error")
        }

        /**
         * firstGranted turns true only after the reward request succeeds; on failure it stays
         * false, so a later success callback requests again.
         */
        class FirstGrantCallback(private val owner: RewardCallback) : RewardMoneyCallback {
            override fun onSuccess(reward: RewardMoney) {
                owner.firstGranted = true
            }

            override fun onFailed(errCode: Int, errMsg: String) {

            }
        }

        class RepeatGrantCallback(private val owner: RewardCallback) : RewardMoneyCallback {
            override fun onSuccess(reward: RewardMoney) {
                owner.repeatGranted = true
            }

            override fun onFailed(errCode: Int, errMsg: String) {

            }
        }
    }

    fun bind(model: CommonDoneModel) {
        this.model = model
        // rewardNo of 0 selects the success icon; any other value selects the fail icon.
        if (model.rewardNo == 0) {
            iconView?.background = getDrawable(
                R.drawable.pangrowth_luckycat_dialog_success_icon
            )
        } else {
            iconView?.background = getDrawable(
                R.drawable.pangrowth_luckycat_dialog_fail_icon
            )
        }

        val titleToShow: CharSequence
        // With first "Task" and second "100", the title is "Task 100" and the red span runs from
        // index 4 to 8, covering the space and the second part.
        if (model.displayTitleFirst.isNotEmpty() && model.displayTitleSecond.isNotEmpty()) {
            val title = "${model.displayTitleFirst} ${model.displayTitleSecond}"
            val spannableString = SpannableString(title)
            val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#FF4242"))
            spannableString.setSpan(
                foregroundColorSpan,
                model.displayTitleFirst.length,
                spannableString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            titleToShow = spannableString
        } else if (model.displayTitleFirst.isNotEmpty()) {
            titleToShow = model.displayTitleFirst
        } else {
            titleToShow = "恭喜发财"
        }
        // Fits the title into 260dp, passing the view's current size and 16sp; a result above zero
        // is applied in pixels together with the text.
        val matchTextSize = TextSizeUtils.findFittingTextSize(
            titleView?.textSize?.toInt() ?: 0,
            titleToShow.toString(),
            UIUtils.dip2Px(this, 260f).toInt(),
            UIUtils.sp2px(16f)
        )
        if (matchTextSize > 0) {
            titleView?.let {
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, matchTextSize.toFloat())
                it.text = titleToShow
            }
        } else {
            // When no size fits, the fallback title is shown at the view's existing size.
            titleView?.text = "恭喜发财"
        }

        setupButton(buttonView, model)

        // The tag stays at its layout visibility unless its text gets a fitting size within 100dp.
        if (model.displayTag.isNotEmpty()) {
            val tagTextSize = TextSizeUtils.findFittingTextSize(
                tagView?.textSize?.toInt() ?: 0,
                model.displayTag,
                UIUtils.dip2Px(this, 100f).toInt(),
                UIUtils.sp2px(8f)
            )
            if (tagTextSize > 0) {
                tagView?.let {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize.toFloat())
                    it.text = model.displayTag
                    it.visibility = View.VISIBLE
                }
            }
        }

        // Reported on every bind, tagged with the subclass task name.
        EventReporter2.reportEvent("done_dialog_show", "task_name" to getTaskName())
    }

    private fun preloadRewardAd(model: CommonDoneModel) {
        LuckyCatConfigManager.getInstance()
            .preloadRewardVideoAd(
                this,
                model.adRit.toString(),
                JSONObject(),
                NoOpRewardCallback()
            )
    }

    /**
     * The ad button appears only when showAd is set, adTaskKey is non-empty, adRit is non-zero and
     * adAmount is positive; then onAdButtonShown runs and the video is preloaded.
     */
    open fun setupButton(buttonView: TextView?, model: CommonDoneModel) {
        var text = "好的"
        if (model.showAd && model.adTaskKey.isNotEmpty() && model.adRit != 0 && model.adAmount > 0) {
            text = "看视频再领最高666金币"
            onAdButtonShown()
            preloadRewardAd(model)
        } else {
            buttonView?.setOnClickListener {
                finish()
            }
        }
        buttonView?.let {
            it.text = text
        }
        // A non-empty displayBtn that fits 240dp replaces the text chosen above; if it does not
        // fit, the default text stays.
        if (model.displayBtn.isNotEmpty()) {
            val matchTextSize = TextSizeUtils.findFittingTextSize(
                buttonView?.textSize?.toInt() ?: 0,
                model.displayBtn,
                UIUtils.dip2Px(this, 240f).toInt(),
                UIUtils.sp2px(12f)
            )
            if (matchTextSize > 0) {
                buttonView?.let {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_PX, matchTextSize.toFloat())
                    it.text = model.displayBtn
                }
            }
        }
    }

    open fun onAdButtonClick() {
    }

    open fun onAdButtonShown() {
    }

    open fun getTaskName(): String {
        return ""
    }

    /**
     * Sends dismiss with end_status to the listener and reports done_dialog_finish before the
     * activity actually finishes.
     */
    override fun finish() {
        mEventListener?.let {
            val data = HashMap<String, String>()
            data["end_status"] = endStatus ?: ""
            it.onEvent("dismiss", data)
        }
        EventReporter2.reportEvent("done_dialog_finish", "task_name" to getTaskName())
        super.finish()
    }

    /**
     * Looks the close view up again to reset its countdown once the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        val closeView: CountDownView? = findViewById(R.id.pangrowth_dialog_common_close)
        closeView?.resetCountDown()
    }

    /**
     * Empty body, so the back key does not close the dialog; it leaves only through the close view
     * or the button.
     */
    override fun onBackPressed() {
    }

    override fun registerListener() {
        super.registerListener()
    }

    override fun registerListener(eventListener: IEventListener) {
        super.registerListener(eventListener)
    }
}
