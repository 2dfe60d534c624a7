/*
 * Shows a sign-in streak as two rows of day items joined by two progress bars and a side connector
 * view. setDays fills the rows from a list of rewards: the first half of the days goes into the
 * first row in order, and the rest goes into the second row in reverse. It then sets both bars and
 * the connector color from the signed index. updateDayItems sets each item's amount, label and
 * icon. advanceProgress later moves progress by one day, refreshes the items and animates the bar
 * the new day falls on; it does nothing until setDays has stored a non-negative signed index.
 */
package com.bytedance.ug.sdk.luckycat.impl.signin

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.utils.UIUtils
import com.tt.ug.luckycat.game.DayReward
import com.tt.ug.luckycat.game.RedUtils

import kotlin.math.max
import kotlin.math.min

class SigninProgressView @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(mContext, attrs) {

    /**
     * Copy of the rewards from setDays; its indices match dayViews one to one, which
     * updateDayItems relies on.
     */
    private val days = mutableListOf<DayReward>()

    private var dayCount = 0
    /**
     * Index of the current day's item; it stays -1 until setDays runs, which makes advanceProgress
     * return early.
     */
    private var signedIndex = 0
    /**
     * Index of the last day counted as done: signedIndex when today is signed, one less otherwise.
     * Both bars and the side color are derived from it.
     */
    private var progressDays = 0
    private var signedToday = false

    /**
     * Row sizes, kept so advanceProgress and updateSideColor can find the boundary between the two
     * bars.
     */
    private var firstHalfCount = 0
    private var secondHalfCount = 0

    /**
     * One inflated item per reward, in day order; the second row holds the later views in reverse.
     */
    private val dayViews = arrayListOf<View>()

    init {
        addView(
            LayoutInflater.from(mContext).inflate(
                R.layout.pangrowth_luckycat_dialog_singnin_progress,
                null,
                false
            ),
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        )

        // A null outline provider gives these views no outline, so elevation casts no shadow for
        // them.
        findViewById<View>(R.id.pangrowth_luckycat_signin_v_1)?.setOutlineProvider(null)
        findViewById<View>(R.id.pangrowth_luckycat_signin_v_2)?.setOutlineProvider(null)
        findViewById<View>(R.id.pangrowth_luckycat_signin_v_side)?.setOutlineProvider(null)

        // -1 marks that setDays has not run yet.
        dayCount = -1
        signedIndex = -1
        progressDays = -1
        firstHalfCount = -1
        secondHalfCount = -1
    }

    fun setDays(days: List<DayReward>, signedIndex: Int, signedToday: Boolean) {
        this.days.clear()
        this.days.addAll(days)

        this.signedIndex = signedIndex
        // Example: signedIndex 2 gives progressDays 1 when not signed today and 2 when signed.
        this.progressDays = signedIndex - if (signedToday) 0 else 1
        this.signedToday = signedToday

        this.dayCount = this.days.size
        dayViews.clear()
        this.days.forEach {
            dayViews.add(
                LayoutInflater.from(mContext).inflate(
                    R.layout.pangrowth_luckycat_signin_day_item,
                    null,
                    false
                )
            )
        }
        // Fills texts and icons before the views are split between rows.
        updateDayItems()

        // first
        val first = dayViews.subList(0, dayViews.size / 2)
        // With an odd count the first row gets the smaller half: 7 days give 3 here and 4 in the
        // second row.
        this.firstHalfCount = first.size
        val firstLayout = findViewById<LinearLayout>(R.id.pangrowth_luckycat_signin_ll_1)!!
        // Each item gets an equal-weight slot and a matching dot in the dot row, so items and dots
        // line up column by column.
        first.forEachIndexed { index, view ->
            var param = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT)
            param.weight = 1.0f
            firstLayout.addView(view, param)

            param = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT)
            param.weight = 1.0f
            param.gravity = Gravity.CENTER_VERTICAL
            findViewById<LinearLayout>(R.id.pangrowth_luckycat_signin_ll_dot_1)?.addView(
                LayoutInflater.from(mContext).inflate(
                    R.layout.pangrowth_luckycat_signin_dot_item,
                    null,
                    false
                ),
                param
            )

            // The view was just appended, so it is already the last child and the row order stays
            // as added.
            view.bringToFront()

            val tvDay = view.findViewById<TextView>(R.id.pangrowth_luckycat_signin_day_item_tv_day)
            tvDay?.apply {
                // Here index equals the day index because this row starts at day 0; only when
                // today's item is this row's last one is its label shifted 9dp left.
                if (index == first.size - 1 && index == signedIndex) {
                    translationX = -UIUtils.dip2Px(mContext, 9f)
                } else {
                    translationX = 0f
                }
            }
        }

        val pb1 = findViewById<ProgressBar>(R.id.pangrowth_luckycat_signin_pb_1)
        pb1?.apply {
            // Each day spans 10 progress units.
            max = first.size * 10

            // Example with a 3-day row: progressDays 1 gives raw 20, under the cap of 27, so
            // progress is 20; progressDays 3 gives 40, past max 30, so the bar is full.
            val rawProgress = (this@SigninProgressView.progressDays + 1) * 10
            if (rawProgress > max) {
                progress = max
            } else {
                // Until progress passes the row's last day, the bar stops 3 units short of full.
                val maxProgress = (first.size - 1) * 10 + 7
                progress = Math.min(rawProgress, maxProgress)
            }
        }

        // second
        val second = dayViews.subList(dayViews.size / 2, dayViews.size).reversed()
        // Reversing puts the final day first among this row's children.
        this.secondHalfCount = second.size
        val secondLayout = findViewById<LinearLayout>(R.id.pangrowth_luckycat_signin_ll_2)!!
        second.forEach { view ->
            var param = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT)
            param.weight = 1.0f
            secondLayout.addView(view, param)

            param = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT)
            param.weight = 1.0f
            param.gravity = Gravity.CENTER_VERTICAL
            findViewById<LinearLayout>(R.id.pangrowth_luckycat_signin_ll_dot_2)?.addView(
                LayoutInflater.from(mContext).inflate(
                    R.layout.pangrowth_luckycat_signin_dot_item,
                    null,
                    false
                ),
                param
            )

            view.bringToFront()
        }

        val pb2 = findViewById<ProgressBar>(R.id.pangrowth_luckycat_signin_pb_2)
        pb2?.apply {
            max = second.size * 10
            // Counts days past the first row's last index: with 3 days in the first row,
            // progressDays 4 gives 20 of max 40, and anything up to 2 gives 0.
            progress = Math.max(this@SigninProgressView.progressDays - (first.size - 1), 0) * 10
        }

        // Runs after firstHalfCount is set, because the color test depends on it.
        updateSideColor()
    }

    /**
     * Rebuilds every item from days, signedIndex and signedToday, so advanceProgress can call it
     * again after changing signedToday.
     */
    private fun updateDayItems() {
        dayViews.forEachIndexed { index, view ->
            val isCash = listOf("cash", "rmb").contains(days[index].rewardType)

            val tvAmount = view.findViewById<TextView>(R.id.pangrowth_luckycat_signin_day_item_tv_amount)
            // Reward types cash and rmb get a formatted amount with a currency suffix; other types
            // show the raw number.
            if (isCash) {
                tvAmount?.text = RedUtils.formatAmount(days[index].rewardAmount) + "元"
            } else {
                tvAmount?.text = days[index].rewardAmount.toString()
            }

            // Only the item at signedIndex gets the today label, red once signed; every other item
            // shows its one-based day number, so index 0 reads 1.
            if (index == signedIndex) {
                if (signedToday) {
                    tvAmount?.setTextColor(Color.parseColor("#FF4242"))

                    val tv = view.findViewById<TextView>(R.id.pangrowth_luckycat_signin_day_item_tv_day)
                    tv?.text = "今日已签"
                    tv?.setTextColor(Color.parseColor("#FF4242"))
                } else {
                    tvAmount?.setTextColor(Color.parseColor("#8C655680"))

                    val tv = view.findViewById<TextView>(R.id.pangrowth_luckycat_signin_day_item_tv_day)
                    tv?.text = "今日可签"
                    tv?.setTextColor(Color.parseColor("#8C655680"))
                }
            } else {
                tvAmount?.setTextColor(Color.parseColor("#8C655680"))

                val tv = view.findViewById<TextView>(R.id.pangrowth_luckycat_signin_day_item_tv_day)
                tv?.text = "${index + 1}天"
                tv?.setTextColor(Color.parseColor("#8C655680"))
            }

            val iconView = view.findViewById<View>(R.id.pangrowth_luckycat_signin_day_item_v_icon)
            iconView?.apply {
                val isCash = listOf("cash", "rmb").contains(days[index].rewardType)

                // The last-day check comes first, so if signedIndex is the last day, that item
                // still gets the gift icon.
                if (index == days.size - 1) {
                    // 最后一天
                    if (isCash) {
                        background = mContext.getDrawable(R.drawable.luckycat_sign_in_progress_icon_gift)
                    } else {
                        background = mContext.getDrawable(R.drawable.pangrowth_luckycat_signin_icon_gift)
                    }
                    // Scaling waits for pre-draw, when the icon has a measured size for the pivot;
                    // each call adds a listener, but each one sets the same absolute scale and
                    // removes itself.
                    this@SigninProgressView.viewTreeObserver.addOnPreDrawListener(
                        DayIconPreDrawListener(this, index, this@SigninProgressView)
                    )
                } else if (index == signedIndex) {
                    // 今日奖励
                    if (isCash) {
                        background = mContext.getDrawable(R.drawable.luckycat_sign_in_progress_icon_packet)
                    } else {
                        background = mContext.getDrawable(R.drawable.pangrowth_luckycat_signin_icon_coin_today)
                    }

                } else {
                    // 普通天
                    if (isCash) {
                        background = mContext.getDrawable(R.drawable.luckycat_sign_in_progress_icon_packet)
                    } else {
                        background = mContext.getDrawable(R.drawable.pangrowth_luckycat_signin_icon_coin)
                    }
                }
            }
        }
    }

    /**
     * The connector joins the two rows and turns #FF4242 once progressDays passes the first row's
     * last index: with 3 days in the first row, progressDays 3 gives 3 - 2 = 1 and turns it red,
     * while 2 gives 0 and keeps the pale color.
     */
    private fun updateSideColor() {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.cornerRadius = UIUtils.dip2Px(mContext, 4f).toFloat()
        if (progressDays - (firstHalfCount - 1) > 0) {
            gradientDrawable.setColor(Color.parseColor("#FF4242"))
        } else {
            gradientDrawable.setColor(Color.parseColor("#FFE8CB"))
        }
        val viewSide = findViewById<View>(R.id.pangrowth_luckycat_signin_v_side)!!
        viewSide.background = gradientDrawable
    }

    /**
     * Marks today as signed and moves progressDays up by one, leaving signedIndex as it is.
     */
    fun advanceProgress() {
        if (signedIndex < 0) {
            return
        }
        // The branch is chosen by where progress stood before the step, relative to the end of the
        // first row.
        val preDays = progressDays
        progressDays += 1
        signedToday = true

        updateDayItems()

        // A step onto the first row's last day moves the bar toward the capped value; with a 3-day
        // row and signedIndex 2 the target is min(30, 27) = 27.
        if (preDays == firstHalfCount - 2) {
            val maxProgress = (firstHalfCount - 1) * 10 + 7
            val currentProgress = min((signedIndex + 1) * 10, maxProgress)
            animateProgress(findViewById<ProgressBar>(R.id.pangrowth_luckycat_signin_pb_1)!!, currentProgress)
        } else if (preDays == firstHalfCount - 1) {
            // A step past the first row fills the first bar, recolors the side, then animates the
            // second bar; with 3 days in the first row and signedIndex 2 the target is 0.
            findViewById<ProgressBar>(R.id.pangrowth_luckycat_signin_pb_1)!!.progress = findViewById<ProgressBar>(
                R.id.pangrowth_luckycat_signin_pb_1
            )!!.max
            updateSideColor()

            val progress = max(signedIndex - (firstHalfCount - 1), 0) * 10
            animateProgress(findViewById<ProgressBar>(R.id.pangrowth_luckycat_signin_pb_2)!!, progress)
        } else {
            // Otherwise the target follows signedIndex: with 3 days in the first row, signedIndex
            // 4 animates the second bar to 20, and signedIndex 0 animates the first bar to 10.
            val pb = if (signedIndex >= firstHalfCount) {
                findViewById<ProgressBar>(R.id.pangrowth_luckycat_signin_pb_2)!!
            } else {
                findViewById<ProgressBar>(R.id.pangrowth_luckycat_signin_pb_1)!!
            }
            val progress = if (signedIndex >= firstHalfCount) {
                max(signedIndex - (firstHalfCount - 1), 0) * 10
            } else {
                (signedIndex + 1) * 10
            }
            animateProgress(pb, progress)
        }
    }

    /**
     * Animates from the bar's current progress to target over 500 ms, setting progress on every
     * frame and redrawing this view.
     */
    private fun animateProgress(progressBar: ProgressBar, target: Int) {
        val valueAnimator = ValueAnimator.ofInt(progressBar.progress, target)
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val currentValue = animation.animatedValue as Int
                progressBar.progress = currentValue
                invalidate()
            }
        })
        valueAnimator.setDuration(500L)
        valueAnimator.start()
    }
}
