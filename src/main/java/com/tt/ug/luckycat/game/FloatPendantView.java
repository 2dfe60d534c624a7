/*
 * Implements a draggable floating pendant that stacks a round progress ring, several state
 * overlays and Lottie clips, and switches between them by toggling visibility. Four inner holder
 * classes each own one animation. Activating a holder through PendantAnimHolder first deactivates
 * the holder that was current, so only one holder is recorded as current at a time. The shared
 * flag layerLoadingVisible links the holders to setProgress: the treasure-box plays clear it after
 * starting, and deactivating either egg holder sets it again. The tip bubble, treasure tip and
 * bottom label are created lazily and may sit outside the view's bounds, which is why
 * disableClipping is called. Clicks are debounced at 500 ms and forwarded to the caller's listener
 * and then to floatListener.
 */
package com.tt.ug.luckycat.game;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.ug.luckycat_pangle_sdk.R;
import com.bytedance.ug.sdk.luckycat.api.pendant.FloatViewClickListener;
import com.bytedance.ug.sdk.luckycat.api.pendant.IFloatPendantView;
import com.bytedance.ug.sdk.luckycat.api.pendant.IFloatViewWindowFocusListener;
import com.bytedance.ug.sdk.luckycat.api.pendant.PageProvider;
import com.bytedance.ug.sdk.luckycat.impl.pendant.impl.SimpleRoundProgress;
import com.bytedance.ug.sdk.luckycat.utils.Logger;
import com.bytedance.ug.sdk.luckycat.utils.UIUtils;

/**
 * 浮标View
 */
public class FloatPendantView extends DraggableFrameLayout implements IFloatPendantView {

    /**
     * Receives the logged-in flag and the source string "float_pendant" on every click that passes
     * the 500 ms debounce in setOnClickListener.
     */
    public FloatViewClickListener floatListener;
    /**
     * Holds the last value passed to onWindowFocusChanged. It starts as true, so isWindowFocused
     * reports focused until the first callback arrives.
     */
    private boolean windowFocused = true;

    public boolean isWindowFocused() {
        return windowFocused;
    }

    /**
     * Called from onAttachedToWindow and onDetachedFromWindow with this view. The registration is
     * cleared on detach, so callers must register again after each re-attach.
     */
    public interface AttachWindowListener {
        void onPendantAttached(FloatPendantView pendant);

        void onPendantDetached(FloatPendantView pendant);
    }

    /**
     * Round progress ring fed by setProgress. Both open animations also scale it up to 1.06 and
     * then down to 0 before hiding it.
     */
    private SimpleRoundProgress progressView;
    /**
     * Decides whether setProgress shows the loading layer. The treasure-box plays set it to false,
     * and deactivating either egg holder sets it back to true, so the loading layer returns once
     * those clips are torn down.
     */
    private boolean layerLoadingVisible = true;
    /**
     * State overlays switched by visibility. Each show or reset method chooses which overlay is
     * visible and hides the others.
     */
    private View notReadyLayer;
    private View notActivatedLayer;
    private View doneLayer;
    private View loadingLayer;

    private AttachWindowListener attachWindowListener;
    private IFloatViewWindowFocusListener windowFocusListener;

    public FloatPendantView(Context context) {

        super(context);
    }

    public FloatPendantView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatPendantView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the layout into this view and binds every child before resetToDefault runs.
     * resetToDefault deactivates all four holders, so each one must already be bound.
     */
    @Override
    protected void init(Context context) {
        super.init(context);

        LayoutInflater.from(context).inflate(R.layout.view_float_pendant, this, true);
        progressView = findViewById(R.id.progress);

        // Every holder must exist before any state method runs. Each holder looks up its own
        // children inside the container it is given.
        openView = new OpenViewHolder(findViewById(R.id.open_view_layout));
        loadingEggView = new LoadingEggHolder(findViewById(R.id.loading_egg_view_layout));
        openEggView = new OpenEggHolder(findViewById(R.id.open_egg_view_layout));

        adAwardView = new AdAwardHolder(findViewById(R.id.ad_award_view_layout));

        notReadyLayer = findViewById(R.id.layer_not_ready);
        notActivatedLayer = findViewById(R.id.layer_not_activated);
        doneLayer = findViewById(R.id.layer_done);
        loadingLayer = findViewById(R.id.layer_loading);
        // setProgress hides this layer, and no other method in this view changes it.
        moneyLayer = findViewById(R.id.iv_make_money);

        // Starts in the not-ready state, with every animation stopped and any treasure tip hidden.
        resetToDefault();
    }

    /**
     * Shows the progress ring at the given value and hides the other overlays. While the open
     * Lottie clip is running, the method returns without changes, so progress ticks cannot cut the
     * open animation short. Once the clip ends, the next call deactivates the open holder and
     * takes over.
     */
    public void setProgress(float progress) {
        if (openView.isAnimating()) return;
        openView.deactivate();
        // layerLoadingVisible is false while a treasure-box animation owns the view, so the
        // loading layer stays hidden until that holder is deactivated.
        if (layerLoadingVisible) {
            UIUtils.setViewVisibility(loadingLayer, VISIBLE);
        } else {
            UIUtils.setViewVisibility(loadingLayer, GONE);
        }
        progressView.setProgress(progress);
        UIUtils.setViewVisibility(progressView, VISIBLE);
        UIUtils.setViewVisibility(notReadyLayer, GONE);
        UIUtils.setViewVisibility(notActivatedLayer, GONE);
        UIUtils.setViewVisibility(doneLayer, GONE);
        UIUtils.setViewVisibility(adAwardView.container, GONE);
        UIUtils.setViewVisibility(moneyLayer, GONE);
    }

    /**
     * Returns to the not-ready state. Deactivating all four holders stops their clips, pending
     * runnables and title animators; the treasure tip and the done layer are also hidden. The
     * progress ring and the money layer are left as they are.
     */
    public void resetToDefault() {
        UIUtils.setViewVisibility(notReadyLayer, VISIBLE);
        UIUtils.setViewVisibility(loadingLayer, GONE);
        UIUtils.setViewVisibility(notActivatedLayer, GONE);
        openView.deactivate();
        openEggView.deactivate();
        loadingEggView.deactivate();
        adAwardView.deactivate();
        // 恢复默认情况下，气泡Tips也要重置
        hideTreasureTips();
        UIUtils.setViewVisibility(doneLayer, GONE);
    }

    /**
     * Performs the same teardown as resetToDefault, but leaves the not-activated layer as the only
     * visible state overlay.
     */
    public void showNotActivatedView() {
        UIUtils.setViewVisibility(notActivatedLayer, VISIBLE);
        UIUtils.setViewVisibility(notReadyLayer, GONE);
        UIUtils.setViewVisibility(loadingLayer, GONE);
        openView.deactivate();
        openEggView.deactivate();
        loadingEggView.deactivate();
        adAwardView.deactivate();
        // 恢复默认情况下，气泡Tips也要重置
        hideTreasureTips();
        UIUtils.setViewVisibility(doneLayer, GONE);
    }

    /**
     * The field is read on every accepted click rather than captured, so it may be set before or
     * after setOnClickListener. It only fires once setOnClickListener has installed the debouncing
     * wrapper.
     */
    public void setFloatListener(FloatViewClickListener listener) {
        floatListener = listener;
    }

    /**
     * Wraps the given listener in a 500 ms debounce. Each call creates a new wrapper with its own
     * lastClickTime, so debounce state is not shared across registrations.
     */
    @Override
    public void setOnClickListener(@Nullable final OnClickListener listener) {

        Logger.d("pendant_test", "FloatPendantView setOnClickListener");
        super.setOnClickListener(new OnClickListener() {
            // Time of the last accepted click; starting at 0 lets the first click through.
            long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                long time = System.currentTimeMillis();
                // Only accepted clicks move lastClickTime, so ignored taps do not extend the
                // window. Example: clicks at 1000, 1400 and 1500 ms are run, dropped (400 < 500)
                // and run again (500 is not < 500).
                if (time - lastClickTime < 500) {
                    return;
                }
                lastClickTime = time;
                Logger.d("pendant_test", "FloatPendantView onClick");
                // The caller's listener runs first, then floatListener. A null listener still lets
                // floatListener fire.
                if (listener != null) {
                    listener.onClick(v);
                }
                if (floatListener != null) {
                    Logger.d("pendant_test", "FloatPendantView mFloatViewClickListener!=null");
                    floatListener.onFloatViewClick(GameSdkFacade.getInstance().isLoggedIn(), "float_pendant");
                }

            }
        });
        Logger.d("pendant_test", "super.setOnClickListener");
    }

    /**
     * Shows only the done layer and deactivates all holders. Unlike resetToDefault, it leaves the
     * treasure tip as it is.
     */
    public void showCompleteView() {
        UIUtils.setViewVisibility(notReadyLayer, GONE);
        UIUtils.setViewVisibility(notActivatedLayer, GONE);
        UIUtils.setViewVisibility(doneLayer, VISIBLE);
        UIUtils.setViewVisibility(loadingLayer, GONE);
        openView.deactivate();
        openEggView.deactivate();
        loadingEggView.deactivate();
        adAwardView.deactivate();
    }

    /**
     * Lets the enlarged progress ring, the tip bubble lifted above by a negative margin and the
     * label placed below draw outside this view. The parent is cleared as well, because a clipping
     * parent would still cut off whatever extends past this view's bounds.
     */
    private void disableClipping() {
        setClipChildren(false);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).setClipChildren(false);
        }
    }

    /**
     * Base class for the animation holders. The outer view tracks one current holder, and
     * activating a holder first calls the previous holder's overridden deactivate. Starting a new
     * clip therefore stops the old clip along with its runnables and animators.
     */
    class PendantAnimHolder {

        void activate() {
            // When the current holder is this same instance, replaying runs its own deactivate
            // first, which removes pending runnables before they are posted again.
            if (currentAnimHolder != null) {
                currentAnimHolder.deactivate();
            }
            currentAnimHolder = FloatPendantView.this.currentAnimHolder = this;
        }

        /**
         * Clears the current-holder reference only when it still points here, so deactivating an
         * inactive holder leaves another holder's claim intact.
         */
        void deactivate() {
            if (currentAnimHolder == this) {
                currentAnimHolder = null;
            }
        }
    }

    /**
     * Sets the parent's two control points to (0.75, 0) and (0.65, 1), the same values
     * TreasureBoxInterpolator uses. Each animation creates its own instance.
     */
    static class PendantInterpolator extends BezierInterpolator {
        public static final float CONTROL_X1 = 0.75F;
        public static final float CONTROL_Y1 = 0.0F;
        public static final float CONTROL_X2 = 0.65F;
        public static final float CONTROL_Y2 = 1.0F;

        PendantInterpolator() {
            super();
            controlPoint1.x = CONTROL_X1;
            controlPoint1.y = CONTROL_Y1;
            controlPoint2.x = CONTROL_X2;
            controlPoint2.y = CONTROL_Y2;
        }
    }

    /**
     * Shrinks the visible tip bubble away about the pivot stored by setPivot. It scales from 1 to
     * 1.08 over 150 ms, then from 1.08 to 0 over 300 ms starting at 150 ms, about 450 ms in all. A
     * single instance is reused, so removeCallbacks can cancel a pending hide.
     */
    class TipHideRunnable implements Runnable {

        private float pivotX;
        private float pivotY;

        private TipHideRunnable() {
        }

        @Override
        public void run() {
            // A hide posted for a tip that was never built or is already hidden is dropped.
            if (tipsView == null || tipsView.getVisibility() != VISIBLE) {
                return;
            }

            ScaleAnimation beforeAnim = new ScaleAnimation(1f, 1.08f, 1f, 1.08f, pivotX, pivotY);
            beforeAnim.setDuration(150);
            // fillAfter on both parts and on the set keeps the shrunk state until onAnimationEnd
            // marks the view GONE.
            beforeAnim.setFillAfter(true);
            beforeAnim.setInterpolator(new PendantInterpolator());
            ScaleAnimation afterAnim = new ScaleAnimation(1.08f, 0f, 1.08f, 0f, pivotX, pivotY);
            afterAnim.setDuration(300);
            afterAnim.setFillAfter(true);
            afterAnim.setStartOffset(150);
            afterAnim.setInterpolator(new PendantInterpolator());

            AnimationSet set = new AnimationSet(false);
            set.addAnimation(beforeAnim);
            set.addAnimation(afterAnim);
            set.setFillAfter(true);
            set.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    UIUtils.setViewVisibility(tipsView, VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Resets the scale and hides the tip, so a later showTips starts from a clean
                    // view.
                    tipsView.setScaleX(1);
                    tipsView.setScaleY(1);
                    UIUtils.setViewVisibility(tipsView, GONE);
                    tipsAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            tipsView.startAnimation(set);
        }

        /**
         * Called by showTips when its pop-in ends, so the hide shrinks about the same point the
         * tip grew from.
         */
        void setPivot(float pivotX, float pivotY) {
            this.pivotX = pivotX;
            this.pivotY = pivotY;
        }

    }

    /**
     * Sizes used by showBottomText to centre short labels. Each value is converted with dip2Px and
     * rounded by adding ROUNDING_OFFSET before the int cast.
     */
    private static final int TEXT_PADDING_DP = 10;
    private static final int CHAR_WIDTH_DP = 12;
    private static final int BOTTOM_TEXT_WIDTH_DP = 68;
    private static final int MARGIN_DP = 4;
    /**
     * Extra height in dp that getAdditionalHeight returns while the bottom label is not shown.
     */
    public static final int ADDITIONAL_HEIGHT_DP = 25;

    // 用于四舍五入
    public static final float ROUNDING_OFFSET = 0.5f;
    /**
     * Font size for the tip bubble, and the default title size for both open animations.
     */
    public static final int TIPS_TEXT_SIZE_SP = 11;
    public static final float DEFAULT_FACTOR = 0.6f;

    /**
     * Shows the repeat-play string and holds it for 2000 ms. With the 450 ms pop-in and the 450 ms
     * shrink, the bubble stays on screen for about 2.9 s.
     */
    public void showRepeatPlayTips() {
        showTips(getResources().getString(R.string.polaris_float_pendant_tip), 2000L);
    }

    /**
     * Drives the open clip and its title. playOpen starts the Lottie clip and grows then shrinks
     * the progress ring. After 1 s it pops the title in, and 1.3 s after the title settles it
     * collapses it. stopAll can cancel every step.
     */
    class OpenViewHolder extends PendantAnimHolder {
        private final TextView titleText;
        private LottieAnimationView openLottieView;
        private final View container;
        private Animator.AnimatorListener animEndListener;

        OpenViewHolder(View v) {
            container = v;
            titleText = v.findViewById(R.id.text);
            openLottieView = v.findViewById(R.id.open_lottie_view);
            // Fixed Lottie scale, the same value the two egg holders use.
            openLottieView.setScale(0.2361111F);
            // Registered once. Each play swaps the target through animEndListener, so this
            // forwarder never needs to be added again.
            openLottieView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (animEndListener != null) {
                        animEndListener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Shows the loading layer before forwarding, so the loading overlay returns
                    // when the open clip finishes; playOpenAnimation hid it when the clip started.
                    UIUtils.setViewVisibility(loadingLayer, VISIBLE);
                    if (animEndListener != null) {
                        animEndListener.onAnimationEnd(animation);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (animEndListener != null) {
                        animEndListener.onAnimationCancel(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    if (animEndListener != null) {
                        animEndListener.onAnimationRepeat(animation);
                    }
                }
            });
        }

        /**
         * Scrubs the open clip to a fixed progress and shows it and its container. It neither
         * plays the clip nor claims the current-holder slot.
         */
        void setLottieProgress(float progress) {
            UIUtils.setViewVisibility(openLottieView, VISIBLE);
            UIUtils.setViewVisibility(container, VISIBLE);
            if (openLottieView != null) {
                openLottieView.setProgress(progress);
            }

        }

        /**
         * Stops the clip and resets it to frame 0, but only if it is running. It then removes
         * pending title steps and cancels the animators through stopAll, and hides the clip; the
         * container stays visible.
         */
        @Override
        void deactivate() {
            super.deactivate();
            if (openLottieView.isAnimating()) {
                openLottieView.pauseAnimation();
                openLottieView.setProgress(0);
            }
            stopAll();
            UIUtils.setViewVisibility(openLottieView, GONE);
        }

        /**
         * These animators come from animate() on progressView and titleText. A view hands out a
         * single ViewPropertyAnimator, so they are shared with any other code animating the same
         * view, including OpenEggHolder for progressView.
         */
        private ViewPropertyAnimator fadeOutAnimator;
        private ViewPropertyAnimator pulseAnimator;

        /**
         * Starts the open sequence, and the order of steps matters. Activating first tears down
         * the previous holder, possibly this one. Leftover clip and animators are then cancelled.
         * Finally animEndListener is set before playAnimation, so the new listener receives the
         * start callback.
         */
        public void playOpen(String title, float fontSizeSp, Animator.AnimatorListener endListener) {
            super.activate();
            disableClipping();

            if (openLottieView.isAnimating()) {
                openLottieView.cancelAnimation();
                openLottieView.setProgress(0);
            }
            // Exceptions thrown by cancel are printed and swallowed, so the new sequence still
            // starts.
            if (pulseAnimator != null) {
                try {
                    pulseAnimator.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fadeOutAnimator != null) {
                try {
                    fadeOutAnimator.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            UIUtils.setViewVisibility(openLottieView, VISIBLE);
            UIUtils.setViewVisibility(container, VISIBLE);

            animEndListener = endListener;

            openLottieView.playAnimation();

            // The text is set now but stays hidden until playPulse makes it visible.
            titleText.setText(title);
            titleText.setTextSize(fontSizeSp);

            // Ring stage one scales from 1 to 1.06 over 100 ms. Its end listener replaces the
            // listener on the same animator with stage two, from 1.06 to 0 over 200 ms. Stage two
            // hides the ring and restores scale 1, whether it ends or is cancelled, so the ring is
            // gone about 300 ms after the call.
            fadeOutAnimator = progressView.animate()
                    .scaleX(1.06f)
                    .scaleY(1.06f)
                    .setDuration(100)
                    .setInterpolator(new PendantInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            progressView.setScaleX(1);
                            progressView.setScaleY(1);
                            UIUtils.setViewVisibility(progressView, VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setScaleX(1.06f);
                            progressView.setScaleY(1.06f);
                            UIUtils.setViewVisibility(progressView, VISIBLE);
                            // animate() returns the same animator, so this reassignment keeps
                            // fadeOutAnimator pointing at the animator stopAll must cancel.
                            fadeOutAnimator = progressView.animate();
                            fadeOutAnimator.scaleX(0f)
                                    .scaleY(0f)
                                    .setInterpolator(new PendantInterpolator())
                                    .setDuration(200)
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            progressView.setScaleX(1);
                                            progressView.setScaleY(1);
                                            UIUtils.setViewVisibility(progressView, GONE);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            progressView.setScaleX(1);
                                            progressView.setScaleY(1);
                                            UIUtils.setViewVisibility(progressView, GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    })
                                    .start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
            //1s 后执行文案动画
            container.postDelayed(autoHideRunnable, 1000);
            // The title pulse is scheduled at 1000 ms, after the 300 ms ring animation has
            // finished, so the ring is gone before the title appears.
            fadeOutAnimator.start();

        }

        /**
         * Runs playPulse. It is held in a field so that stopAll can remove this exact instance
         * from the container's queue.
         */
        private Runnable autoHideRunnable = new Runnable() {
            @Override
            public void run() {
                playPulse();
            }
        };

        /**
         * Shows the title directly, without animation. If the title is already visible, it returns
         * without changing the text or the size.
         */
        public void showTitle(String title, float fontSizeSp) {
            if (titleText.getVisibility() == VISIBLE) {
                return;
            }
            titleText.setText(title);
            titleText.setTextSize(fontSizeSp);
            UIUtils.setViewVisibility(titleText, VISIBLE);
        }

        /**
         * Pops the title from 0 to 1.3 over 200 ms, settles it to 1.0 over 100 ms, then posts
         * resetRunnable 1300 ms later. Traced from playOpen: the title appears at 1000 ms, settles
         * at 1300 ms, and collapses from 2600 ms to 2800 ms.
         */
        private void playPulse() {
            // Scale is set to zero before the view becomes visible, so the title does not flash at
            // full size before the growth starts.
            titleText.setScaleX(0f);
            titleText.setScaleY(0f);
            UIUtils.setViewVisibility(titleText, VISIBLE);
            pulseAnimator = titleText.animate();
            pulseAnimator.scaleX(1.3f)
                    .scaleY(1.3f)
                    .setDuration(200)
                    .setInterpolator(new PendantInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            pulseAnimator = titleText.animate();
                            pulseAnimator.scaleX(1.0f)
                                    .scaleY(1.0f)
                                    .setDuration(100)
                                    .setInterpolator(new PendantInterpolator())
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            titleText.setScaleX(1f);
                                            titleText.setScaleY(1f);
                                            container.postDelayed(resetRunnable, 1300);
                                        }

                                        // A cancel restores the scale but does not post
                                        // resetRunnable, so a cancelled pulse never triggers
                                        // collapse.
                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            titleText.setScaleX(1f);
                                            titleText.setScaleY(1f);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    })
                                    .start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
            pulseAnimator.start();
        }

        /**
         * Shrinks the title to 0 over 200 ms, then hides it and restores scale 1, so the next
         * pulse or showTitle starts at normal size. A cancel ends the same way.
         */
        void collapse() {
            pulseAnimator = titleText.animate();
            pulseAnimator.scaleX(0f).scaleY(0f).setDuration(200)
                        .setInterpolator(new TreasureBoxInterpolator())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Scale is forced to 1 at the start, so the shrink always begins
                                // from full size whatever an earlier step left behind.
                                titleText.setScaleX(1f);
                                titleText.setScaleY(1f);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                titleText.setScaleX(1f);
                                titleText.setScaleY(1f);
                                UIUtils.setViewVisibility(titleText, GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                titleText.setScaleX(1f);
                                titleText.setScaleY(1f);
                                UIUtils.setViewVisibility(titleText, GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .start();
        }

        /**
         * Removes both pending runnables before cancelling the animators, so no queued step can
         * restart the sequence. Cancelling the ring's stage two still hides the ring through its
         * cancel listener, and the title ends hidden.
         */
        public void stopAll() {
            container.removeCallbacks(resetRunnable);
            container.removeCallbacks(autoHideRunnable);
            if (fadeOutAnimator != null) {
                try {
                    fadeOutAnimator.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (pulseAnimator != null) {
                try {
                    pulseAnimator.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            UIUtils.setViewVisibility(titleText, GONE);
        }

        /**
         * Runs collapse. It is kept as a field so that stopAll can remove it.
         */
        private Runnable resetRunnable = new Runnable() {
            @Override
            public void run() {
                collapse();
            }
        };

        /**
         * Reflects only the Lottie clip, not the title or ring animators, so setProgress may
         * resume while the title is still pulsing.
         */
        boolean isAnimating() {
            return openLottieView.isAnimating();
        }
    }

    /**
     * Plays the egg loading clip. Unlike the open holders, it has no text or ring animation and
     * only forwards Lottie callbacks to the listener passed to playLoading.
     */
    class LoadingEggHolder extends PendantAnimHolder {
        private LottieAnimationView eggLottieView;
        private final View container;
        private AnimatorListener animListener;

        LoadingEggHolder(View containerView) {
            container = containerView;
            eggLottieView = containerView.findViewById(R.id.loading_egg_lottie_view);
            eggLottieView.setScale(0.2361111F);
            eggLottieView.addAnimatorListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (animListener != null) {
                        animListener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animListener != null) {
                        animListener.onAnimationEnd(animation);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (animListener != null) {
                        animListener.onAnimationCancel(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    if (animListener != null) {
                        animListener.onAnimationRepeat(animation);
                    }
                }
            });
        }

        /**
         * Sets layerLoadingVisible back to true, so the next setProgress shows the loading layer
         * again. It also stops the clip at frame 0 if it is running and hides it.
         */
        @Override
        void deactivate() {
            super.deactivate();
            layerLoadingVisible = true;
            if (eggLottieView.isAnimating()) {
                eggLottieView.pauseAnimation();
                eggLottieView.setProgress(0);
            }

            UIUtils.setViewVisibility(eggLottieView, GONE);
        }

        /**
         * Claims the current slot, which tears down the previous holder. It restarts the clip from
         * 0 if it was mid-run, and installs the listener before playing so the start callback
         * reaches it.
         */
        public void playLoading(Animator.AnimatorListener endListener) {
            super.activate();
            disableClipping();

            if (eggLottieView.isAnimating()) {
                eggLottieView.cancelAnimation();
                eggLottieView.setProgress(0);
            }

            UIUtils.setViewVisibility(eggLottieView, VISIBLE);
            UIUtils.setViewVisibility(container, VISIBLE);

            animListener = endListener;
            eggLottieView.playAnimation();

        }

        boolean isAnimating() {
            return eggLottieView.isAnimating();
        }
    }

    /**
     * Ad award clip with two modes: a scrubbed loading clip driven by setLottieProgress, and an
     * open clip that loops once showOpenAnimation starts it.
     */
    class AdAwardHolder extends PendantAnimHolder {
        private LottieAnimationView adLottieView;
        /**
         * True while the view holds the loading asset. It starts as true, so the first
         * setLottieProgress scrubs whatever clip the layout declares without reloading.
         */
        private boolean loadingMode = true;

        AdAwardHolder(View containerView) {
            container = containerView;
            adLottieView = container.findViewById(R.id.ad_award_view);
        }

        /**
         * Loops the loaded asset with a repeat count of Integer.MAX_VALUE. Within this view only
         * showOpenAnimation calls it, so only the open clip loops and becomes the current holder.
         */
        @Override
        void activate() {
            super.activate();
            UIUtils.setViewVisibility(container, VISIBLE);
            if (adLottieView != null) {
                adLottieView.setRepeatCount(Integer.MAX_VALUE);
                adLottieView.playAnimation();
            }
        }

        /**
         * Cancels the clip and hides the whole container, not just the Lottie view.
         */
        @Override
        void deactivate() {
            super.deactivate();
            if (adLottieView != null) {
                adLottieView.cancelAnimation();
            }
            UIUtils.setViewVisibility(container, GONE);
        }

        private View container;

        /**
         * Switches back to the loading asset if the open clip was loaded last. It then hides every
         * other overlay and holder and scrubs to the given progress. It never calls activate, so
         * scrubbing does not claim the current-holder slot.
         */
        void setLottieProgress(float progress) {
            if (adLottieView == null) {
                return;
            }
            if (!loadingMode) {
                loadingMode = true;
                adLottieView.setAnimation("home_feed_coin_loading_lottie.json");
            }

            if (loadingMode) {
                // The other holders are deactivated directly rather than through activate, so each
                // call resets them even when they are not current.
                openView.deactivate();
                UIUtils.setViewVisibility(progressView, GONE);
                UIUtils.setViewVisibility(container, VISIBLE);
                UIUtils.setViewVisibility(notReadyLayer, GONE);
                UIUtils.setViewVisibility(notActivatedLayer, GONE);
                UIUtils.setViewVisibility(doneLayer, GONE);
                UIUtils.setViewVisibility(loadingLayer, GONE);
                loadingEggView.deactivate();
                openEggView.deactivate();
                adLottieView.setProgress(progress);
            }
        }

        /**
         * Hides the same overlays as setLottieProgress, loads the open asset and starts it looping
         * through activate. Setting loadingMode to false makes the next setLottieProgress reload
         * the loading asset.
         */
        void showOpenAnimation() {
            loadingMode = false;
            openView.deactivate();
            UIUtils.setViewVisibility(progressView, GONE);
            UIUtils.setViewVisibility(container, VISIBLE);
            UIUtils.setViewVisibility(notReadyLayer, GONE);
            UIUtils.setViewVisibility(notActivatedLayer, GONE);
            UIUtils.setViewVisibility(doneLayer, GONE);
            UIUtils.setViewVisibility(loadingLayer, GONE);
            loadingEggView.deactivate();
            openEggView.deactivate();
            adLottieView.setAnimation("home_feed_coin_open_lottie.json");
            activate();
        }
    }

    /**
     * Treasure-box version of OpenViewHolder with the same ring and text timeline. It differs in
     * hiding its clip once the clip ends, and in restoring layerLoadingVisible on deactivate.
     */
    class OpenEggHolder extends PendantAnimHolder {
        private final TextView eggText;
        private LottieAnimationView openLottieView;
        private final View container;
        private AnimatorListener animEndListener;

        OpenEggHolder(View v) {
            container = v;
            eggText = v.findViewById(R.id.egg_text);
            openLottieView = v.findViewById(R.id.open_egg_lottie_view);
            openLottieView.setScale(0.2361111F);
            openLottieView.addAnimatorListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (animEndListener != null) {
                        animEndListener.onAnimationStart(animation);
                    }
                }

                // Forwards the callback first and then hides the clip, so a listener that inspects
                // the clip still sees it visible.
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animEndListener != null) {
                        animEndListener.onAnimationEnd(animation);
                    }
                    UIUtils.setViewVisibility(openLottieView, GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (animEndListener != null) {
                        animEndListener.onAnimationCancel(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    if (animEndListener != null) {
                        animEndListener.onAnimationRepeat(animation);
                    }
                }
            });
        }

        /**
         * Sets layerLoadingVisible back to true, stops a running clip at frame 0, cancels the text
         * timeline through stopAll and hides the clip.
         */
        @Override
        void deactivate() {
            super.deactivate();
            layerLoadingVisible = true;
            if (openLottieView.isAnimating()) {
                openLottieView.pauseAnimation();
                openLottieView.setProgress(0);
            }
            stopAll();
            UIUtils.setViewVisibility(openLottieView, GONE);
        }

        private ViewPropertyAnimator fadeOutAnimator;
        private ViewPropertyAnimator pulseAnimator;

        /**
         * Follows the same order as playOpen: activate, cancel leftovers, set animEndListener,
         * then play. The timeline also matches: the ring is gone at about 300 ms, the text pops in
         * at 1000 ms, and it collapses from 2600 ms to 2800 ms.
         */
        public void playOpenEgg(String title, float fontSizeSp, Animator.AnimatorListener endListener) {
            super.activate();
            disableClipping();

            if (openLottieView.isAnimating()) {
                openLottieView.cancelAnimation();
                openLottieView.setProgress(0);
            }
            if (pulseAnimator != null) {
                try {
                    pulseAnimator.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fadeOutAnimator != null) {
                try {
                    fadeOutAnimator.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            UIUtils.setViewVisibility(openLottieView, VISIBLE);
            UIUtils.setViewVisibility(container, VISIBLE);

            animEndListener = endListener;

            openLottieView.playAnimation();

            eggText.setText(title);
            eggText.setTextSize(fontSizeSp);

            // Shares progressView's animator with OpenViewHolder, so starting here replaces any
            // listener that holder set on it.
            fadeOutAnimator = progressView.animate()
                    .scaleX(1.06f)
                    .scaleY(1.06f)
                    .setDuration(100)
                    .setInterpolator(new PendantInterpolator())
                    .setListener(new AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            progressView.setScaleX(1);
                            progressView.setScaleY(1);
                            UIUtils.setViewVisibility(progressView, VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setScaleX(1.06f);
                            progressView.setScaleY(1.06f);
                            UIUtils.setViewVisibility(progressView, VISIBLE);
                            fadeOutAnimator = progressView.animate();
                            fadeOutAnimator.scaleX(0f)
                                    .scaleY(0f)
                                    .setInterpolator(new PendantInterpolator())
                                    .setDuration(200)
                                    .setListener(new AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            progressView.setScaleX(1);
                                            progressView.setScaleY(1);
                                            UIUtils.setViewVisibility(progressView, GONE);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            progressView.setScaleX(1);
                                            progressView.setScaleY(1);
                                            UIUtils.setViewVisibility(progressView, GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    })
                                    .start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
            //1s 后执行文案动画
            container.postDelayed(autoHideRunnable, 1000);
            fadeOutAnimator.start();

        }

        /**
         * Held in a field so that stopAll can remove it. It starts the text pulse 1 s after
         * playOpenEgg.
         */
        private Runnable autoHideRunnable = new Runnable() {
            @Override
            public void run() {
                playPulse();
            }
        };

        /**
         * Applies the same pulse as OpenViewHolder.playPulse to eggText, ending by posting
         * resetRunnable 1300 ms after the text settles.
         */
        private void playPulse() {
            eggText.setScaleX(0f);
            eggText.setScaleY(0f);
            UIUtils.setViewVisibility(eggText, VISIBLE);
            pulseAnimator = eggText.animate();
            pulseAnimator.scaleX(1.3f)
                    .scaleY(1.3f)
                    .setDuration(200)
                    .setInterpolator(new PendantInterpolator())
                    .setListener(new AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            pulseAnimator = eggText.animate();
                            pulseAnimator.scaleX(1.0f)
                                    .scaleY(1.0f)
                                    .setDuration(100)
                                    .setInterpolator(new PendantInterpolator())
                                    .setListener(new AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            eggText.setScaleX(1f);
                                            eggText.setScaleY(1f);
                                            container.postDelayed(resetRunnable, 1300);
                                        }

                                        // A cancel resets the scale without posting the collapse.
                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            eggText.setScaleX(1f);
                                            eggText.setScaleY(1f);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    })
                                    .start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
            pulseAnimator.start();
        }

        /**
         * Shrinks eggText to 0 over 200 ms and hides it, resetting the scale to 1 at both the
         * start and the end.
         */
        void collapse() {
            pulseAnimator = eggText.animate();
            pulseAnimator.scaleX(0f).scaleY(0f).setDuration(200)
                        .setInterpolator(new TreasureBoxInterpolator())
                        .setListener(new AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                eggText.setScaleX(1f);
                                eggText.setScaleY(1f);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                eggText.setScaleX(1f);
                                eggText.setScaleY(1f);
                                UIUtils.setViewVisibility(eggText, GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                eggText.setScaleX(1f);
                                eggText.setScaleY(1f);
                                UIUtils.setViewVisibility(eggText, GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .start();
        }

        /**
         * Removes both pending runnables, cancels the ring and text animators, and hides the text.
         * deactivate calls this.
         */
        public void stopAll() {
            container.removeCallbacks(resetRunnable);
            container.removeCallbacks(autoHideRunnable);
            if (fadeOutAnimator != null) {
                try {
                    fadeOutAnimator.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (pulseAnimator != null) {
                try {
                    pulseAnimator.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            UIUtils.setViewVisibility(eggText, GONE);
        }

        private Runnable resetRunnable = new Runnable() {
            @Override
            public void run() {
                collapse();
            }
        };

        /**
         * True only while the open-egg clip runs; the clip's end listener also hides it.
         */
        boolean isAnimating() {
            return openLottieView.isAnimating();
        }
    }

    /**
     * Image inside the treasure tip. Its visibility also records which width was last applied to
     * the tip.
     */
    private ImageView treasureImage;

    /**
     * Shows a treasure tip and inflates it on first use. The tip and the bottom label exclude each
     * other: this method hides the label, and showBottomText hides this tip.
     */
    @SuppressLint("CI_DefaultLocale")
    public void showTreasureTips(String text, boolean slim) {
        if (treasureView == null) {
            treasureView = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_red_envelope, this, false);
            treasureText = treasureView.findViewById(R.id.treature_text);
            treasureImage = treasureView.findViewById(R.id.treature_image);
            // The tip is added to this view only once; later calls change only its text, width and
            // visibility.
            addView(treasureView);
        }

        UIUtils.setViewVisibility(treasureView, VISIBLE);
        hideBottomText();

        // The width changes only when the image's visibility disagrees with slim, so repeated
        // calls with the same flag skip the relayout. Example: slim=false with the image visible
        // sets 64 dp and hides the image; a later slim=true sets 48 dp and shows it again.
        if (!slim && treasureImage.getVisibility() != GONE) {
            FrameLayout.LayoutParams lp = (LayoutParams) treasureView.getLayoutParams();
            lp.width = (int) UIUtils.INSTANCE.dip2Px(getContext(), 64);
            treasureView.setLayoutParams(lp);
            UIUtils.setViewVisibility(treasureImage, GONE);
        } else if (slim && treasureImage.getVisibility() != VISIBLE) {
            LayoutParams lp = (LayoutParams) treasureView.getLayoutParams();
            lp.width = (int) UIUtils.INSTANCE.dip2Px(getContext(), 48);
            treasureView.setLayoutParams(lp);
            UIUtils.setViewVisibility(treasureImage, VISIBLE);
        }

        treasureText.setText(text);
    }

    /**
     * Does nothing until showTreasureTips has inflated the tip.
     */
    public void hideTreasureTips() {
        if (treasureView != null) {
            UIUtils.setViewVisibility(treasureView, GONE);
        }
    }

    private View treasureView;
    private TextView treasureText;

    /**
     * Reflects only the open-egg Lottie clip.
     */
    public boolean isPlayingOpenEggAnimation() {
        return openEggView.isAnimating();
    }

    /**
     * Plays the open-egg clip at the tip font size. layerLoadingVisible is cleared after
     * playOpenEgg, because the activate inside it may deactivate an egg holder, which would set
     * the flag back to true.
     */
    public void playOpenTreasureBoxAnimation(String title, AnimatorListener listener) {
        openEggView.playOpenEgg(title, TIPS_TEXT_SIZE_SP, listener);
        layerLoadingVisible = false;
        UIUtils.setViewVisibility(notReadyLayer, GONE);
        UIUtils.setViewVisibility(notActivatedLayer, GONE);
        UIUtils.setViewVisibility(doneLayer, GONE);
    }

    /**
     * Returns 0 while the bottom label is visible, and otherwise 25 dp converted with dip2Px.
     * bottomTextLayout stays null until showBottomText first inflates it.
     */
    @Override
    protected int getAdditionalHeight() {
        if (bottomTextLayout != null && bottomTextLayout.getVisibility() == VISIBLE) return 0;
        return (int) UIUtils.INSTANCE.dip2Px(getContext(), ADDITIONAL_HEIGHT_DP);
    }

    /**
     * Hides the label but keeps it attached, so showBottomText reuses it the next time.
     */
    public void hideBottomText() {
        UIUtils.setViewVisibility(bottomTextLayout, GONE);
    }

    /**
     * One reused instance, so removeCallbacks in hideTips and onDetachedFromWindow can cancel the
     * pending hide.
     */
    private TipHideRunnable hideTipsRunnable = new TipHideRunnable();

    private LoadingEggHolder loadingEggView;
    private OpenViewHolder openView;
    private OpenEggHolder openEggView;
    /**
     * The holder activated most recently. Only PendantAnimHolder writes or clears it.
     */
    private PendantAnimHolder currentAnimHolder;

    private PageProvider pageProvider;

    public void setPage(PageProvider pageProvider) {
        this.pageProvider = pageProvider;
    }

    /**
     * Delegates to the provider. setPage must have been called first, otherwise this throws
     * NullPointerException.
     */
    public String getPage() {
        return pageProvider.getPage();
    }

    /**
     * Plays the egg loading clip and hides all state overlays. layerLoadingVisible is cleared
     * after playLoading, because the activate inside it may deactivate an egg holder, which sets
     * the flag back to true.
     */
    public void playLoadingTreasureBoxAnimation(AnimatorListener listener) {
        loadingEggView.playLoading(listener);
        UIUtils.setViewVisibility(notReadyLayer, GONE);
        UIUtils.setViewVisibility(notActivatedLayer, GONE);
        UIUtils.setViewVisibility(doneLayer, GONE);
        UIUtils.setViewVisibility(loadingLayer, GONE);
        layerLoadingVisible = false;
    }

    /**
     * Deactivating the loading holder sets layerLoadingVisible back to true. The loading layer is
     * also shown right away instead of waiting for the next setProgress.
     */
    public void hideLoadingTreasureBoxAnimation() {
        if (loadingEggView != null) {
            loadingEggView.deactivate();
        }
        UIUtils.setViewVisibility(loadingLayer, VISIBLE);
    }

    /**
     * Same control points as PendantInterpolator. Only the two title and egg-text collapse
     * animations use it.
     */
    public class TreasureBoxInterpolator extends BezierInterpolator {
        public static final float CONTROL_X1 = 0.75F;
        public static final float CONTROL_Y1 = 0.0F;
        public static final float CONTROL_X2 = 0.65F;
        public static final float CONTROL_Y2 = 1.0F;

        TreasureBoxInterpolator() {
            super();
            controlPoint1.x = CONTROL_X1;
            controlPoint1.y = CONTROL_Y1;
            controlPoint2.x = CONTROL_X2;
            controlPoint2.y = CONTROL_Y2;
        }

    }

    /**
     * Uses the tip font size of 11 sp for the title.
     */
    public void playOpenAnimation(String title, AnimatorListener listener) {
        playOpenAnimation(title, TIPS_TEXT_SIZE_SP, listener);
    }

    /**
     * True only while the open Lottie clip runs; setProgress is ignored during that time.
     */
    public boolean isPlayingOpenAnimation() {
        return openView.isAnimating();
    }

    /**
     * Hides the loading layer before starting, and the open clip's end listener shows it again.
     * The title appears 1 s later at the given size.
     */
    public void playOpenAnimation(String title, float fontSizeSp, AnimatorListener listener) {
        UIUtils.setViewVisibility(loadingLayer, GONE);
        openView.playOpen(title, fontSizeSp, listener);
        UIUtils.setViewVisibility(notReadyLayer, GONE);
        UIUtils.setViewVisibility(notActivatedLayer, GONE);
        UIUtils.setViewVisibility(doneLayer, GONE);
    }

    /**
     * Reports the attachment to the registered listener, if there is one.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (attachWindowListener != null) {
            attachWindowListener.onPendantAttached(this);
        }
    }

    /**
     * The listener is called before windowFocused is updated, so isWindowFocused inside the
     * callback still returns the previous value.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (windowFocusListener != null) {
            windowFocusListener.onWindowFocusChanged(hasWindowFocus);
        }
        windowFocused = hasWindowFocus;
        Logger.d("pendant_test", "focus changed " + hasWindowFocus);
    }

    /**
     * Notifies the listener and then clears both listeners. It also restores the loading layer,
     * stops the open holder's runnables and animators, and drops any pending tip hide. A tip
     * animation is cancelled only if it has started and not yet ended.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attachWindowListener != null) {
            attachWindowListener.onPendantDetached(this);
        }
        attachWindowListener = null;
        windowFocusListener = null;
        UIUtils.setViewVisibility(loadingLayer, VISIBLE);
        openView.stopAll();
        removeCallbacks(hideTipsRunnable);
        // If no bubble was ever built, there is no tip animation to stop.
        if (tipsView != null) {
            Animation anim = tipsView.getAnimation();
            try {
                if (anim != null && anim.hasStarted() && !anim.hasEnded()) {
                    anim.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private View bottomTextLayout;
    private TextView bottomTextView;

    /**
     * Shows a one-line label under the pendant. The treasure tip is hidden even when the text is
     * empty, in which case nothing else changes. The layout is inflated and added only once, at 84
     * x 19 dp, and reused afterwards.
     */
    public void showBottomText(String bottomText) {
        hideTreasureTips();
        if (TextUtils.isEmpty(bottomText)) return;
        if (bottomTextView == null) {
            bottomTextLayout = View.inflate(getContext(), R.layout.view_float_bottom, null);
            bottomTextView = bottomTextLayout.findViewById(R.id.text);
            addView(bottomTextLayout, (int) UIUtils.INSTANCE.dip2Px(getContext(), 84), (int) UIUtils.INSTANCE.dip2Px(getContext(), 19));
            // Runs once, before the first draw, when getHeight() is known. It places the label 6
            // dp below this view and removes itself. Returning false cancels that frame, so the
            // label is redrawn with the new margin.
            bottomTextLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    disableClipping();
                    bottomTextLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    MarginLayoutParams mlp = (MarginLayoutParams) bottomTextLayout.getLayoutParams();
                    mlp.topMargin = getHeight() + (int) UIUtils.INSTANCE.dip2Px(getContext(), 6);
                    bottomTextLayout.setLayoutParams(mlp);
                    return false;
                }
            });
        } else {
            UIUtils.setViewVisibility(bottomTextLayout, VISIBLE);
            UIUtils.setViewVisibility(bottomTextView, VISIBLE);
        }
        bottomTextView.setText(bottomText);
        // Centres labels of up to 4 characters. If dip2Px yields 24, 20 and 136 px, a 3-character
        // label gets a left margin of (136 - 72 - 20) / 2 = 22 px and a 4-character label gets 10
        // px; longer labels get 0. Length is counted in chars, not measured width.
        final int charWidth = (int) (UIUtils.INSTANCE.dip2Px(getContext(), CHAR_WIDTH_DP) + ROUNDING_OFFSET);
        final int padding = (int) (UIUtils.INSTANCE.dip2Px(getContext(), TEXT_PADDING_DP) + ROUNDING_OFFSET);
        final int width = (int) (UIUtils.INSTANCE.dip2Px(getContext(), BOTTOM_TEXT_WIDTH_DP) + ROUNDING_OFFSET);

        int leftMargin = 0;
        int bottomLen = bottomText.length();
        if (bottomLen <= 4) {
            float margin = (width - charWidth * bottomLen - padding) / 2.0f;
            leftMargin = (int) (margin + ROUNDING_OFFSET); // 四舍五入
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomTextView.getLayoutParams();
        // Layout params are set only when the margin changes, which avoids a relayout when the
        // same label is shown again.
        if (lp.leftMargin != leftMargin) {
            lp.leftMargin = leftMargin;
            bottomTextView.setLayoutParams(lp);
        }
    }

    private TextView tipsView;
    private View moneyLayer;
    /**
     * Set to false by TipHideRunnable when the hide animation ends.
     */
    private volatile boolean tipsAnimating = false;

    /**
     * Cleared in onDetachedFromWindow, so register again after each attach.
     */
    public void setOnAttachWindowListener(AttachWindowListener listener) {
        this.attachWindowListener = listener;
    }

    public void setWindowFocusChangedListener(IFloatViewWindowFocusListener focusChangedListener) {
        windowFocusListener = focusChangedListener;
    }

    private AdAwardHolder adAwardView;

    /**
     * Scrubs the ad loading clip; AdAwardHolder.setLottieProgress decides which overlays to hide.
     */
    public void setAdProgress(float progress) {
        if (adAwardView != null) {
            adAwardView.setLottieProgress(progress);
        }
    }

    /**
     * Behaves exactly like showBottomText, including hiding the treasure tip.
     */
    public void setAdBottomText(String data) {
        showBottomText(data);
    }

    public void showAdOpenAnimation() {
        if (adAwardView != null) {
            adAwardView.showOpenAnimation();
        }
    }

    /**
     * Ignores empty data. showTime is the hold time in milliseconds between the end of the pop-in
     * and the start of the hide.
     */
    public void showAdTips(String data, long showTime) {
        if (TextUtils.isEmpty(data)) return;
        showTips(data, showTime);
    }

    /**
     * Pops up a bubble above the pendant and schedules its hide. A previous bubble that is still
     * attached is removed, and a new TextView is built, styled and measured, so each call starts
     * fresh. The pop-in scales from 0 to 1.08 over 300 ms, then from 1.08 to 1 over 150 ms
     * starting at 300 ms. When it ends, hideTipsRunnable is posted after showTime.
     */
    public void showTips(String tips, final long showTime) {
        Logger.d("pendant_test", "show tips : " + tips + "  duration : " + showTime);
        if (TextUtils.isEmpty(tips)) {
            return;
        }
        if (tipsView != null && tipsView.getParent() != null) {
            removeView(tipsView);
            Logger.d("pendant_test", "remove view : ");
            tipsView = null;
        }
        if (tipsView == null) {
            tipsView = new TextView(getContext());
            tipsView.setTextSize(TIPS_TEXT_SIZE_SP);
            tipsView.setText(tips);
            tipsView.setTypeface(Typeface.DEFAULT_BOLD);
            tipsView.setBackgroundResource(R.drawable.polaris_float_pendant_tip);
            tipsView.setTextColor(Color.WHITE);
            final int pad1 = (int) (UIUtils.INSTANCE.dip2Px(getContext(), 8) + ROUNDING_OFFSET);
            final int pad2 = (int) (UIUtils.INSTANCE.dip2Px(getContext(), 6) + ROUNDING_OFFSET);
            final int pad3 = (int) (UIUtils.INSTANCE.dip2Px(getContext(), 12) + ROUNDING_OFFSET);
            tipsView.setPadding(pad1, pad2, pad1, pad3);

            // (1 << 30) - 1 is the largest size a MeasureSpec can hold, so AT_MOST with it lets
            // the text take its natural size. Measuring now makes getMeasuredHeight available for
            // the pivot before layout runs.
            final int widthSpec = MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST);
            final int heightSpec = MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST);
            tipsView.measure(widthSpec, heightSpec);
            addView(tipsView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A one-shot pre-draw pass sets the top margin to minus the bubble's height minus 6
            // dp, lifting the bubble fully above this view. Returning false skips that frame, so
            // the bubble is first drawn already in place.
            tipsView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    disableClipping();
                    tipsView.getViewTreeObserver().removeOnPreDrawListener(this);
                    MarginLayoutParams mlp = (MarginLayoutParams) tipsView.getLayoutParams();
                    mlp.topMargin = -tipsView.getHeight() - (int) UIUtils.INSTANCE.dip2Px(getContext(), 6);
                    tipsView.setLayoutParams(mlp);
                    return false;
                }
            });
        }

        tipsView.setText(tips);
        // The pivot is half this view's width, at the bubble's bottom edge, so the bubble grows
        // from and shrinks back toward a point over the pendant.
        float pivotX = (float) getWidth() / 2.0F;
        float pivotY = (float) tipsView.getMeasuredHeight();
        ScaleAnimation beforeAnim = new ScaleAnimation(0f, 1.08f, 0f, 1.08f, pivotX, pivotY);
        beforeAnim.setDuration(300);
        beforeAnim.setFillAfter(true);
        beforeAnim.setInterpolator(new PendantInterpolator());
        ScaleAnimation afterAnim = new ScaleAnimation(1.08f, 1f, 1.08f, 1f, pivotX, pivotY);
        afterAnim.setDuration(150);
        afterAnim.setFillAfter(true);
        afterAnim.setStartOffset(300);
        afterAnim.setInterpolator(new PendantInterpolator());

        AnimationSet set = new AnimationSet(false);
        set.addAnimation(beforeAnim);
        set.addAnimation(afterAnim);
        set.setFillAfter(true);
        // Copied into final variables for the listener, which passes them to hideTipsRunnable so
        // the hide uses the same pivot.
        final float finalPivotX = pivotX;
        final float finalPivotY = pivotY;
        set.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Logger.d("pendant_test", "onAnimationStart");
                UIUtils.setViewVisibility(tipsView, VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.d("pendant_test", "onAnimationEnd");
                hideTipsRunnable.setPivot(finalPivotX, finalPivotY);
                postDelayed(hideTipsRunnable, showTime);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Logger.d("pendant_test", "onAnimationRepeat");
            }
        });
        Logger.d("pendant_test", "on start animation ");
        tipsView.startAnimation(set);

    }

    /**
     * Hides the current bubble at once by replacing any pending delayed hide with an immediate
     * post. getHandler() is null while the view is detached, so call this only while attached.
     */
    public void hideTips() {
        if (tipsView != null) {
            getHandler().removeCallbacks(hideTipsRunnable);
            getHandler().post(hideTipsRunnable);
        }
    }

}
