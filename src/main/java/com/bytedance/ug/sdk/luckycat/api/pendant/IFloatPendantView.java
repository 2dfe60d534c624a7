/*
 * The host drives this view through calls rather than data. Setters move the reading and ad
 * progress rings, and animation players report through Animator listeners. Tips, bottom text and
 * the loading animation each have a show or play call and a matching hide call.
 */
package com.bytedance.ug.sdk.luckycat.api.pendant;

import android.animation.Animator;
import android.view.View;

/**
 * The floating gold (reading) pendant that ILuckyCatService.createPendantView(context, page)
 * gives the host: a ring that fills while the user reads or watches, then plays the reward.
 */
public interface IFloatPendantView {
    /**
     * The tap listener is told the login state and the tap's source along with the tap.
     */
    void setFloatListener(FloatViewClickListener floatListener);

    void setProgress(float progress);

    void playOpenAnimation(String title, Animator.AnimatorListener listener);

    void playOpenAnimation(String title, float fontSizeSp, Animator.AnimatorListener listener);

    void showRepeatPlayTips();

    void showCompleteView();

    void setVisibility(int visibility);

    /**
     * This takes a plain View click listener, which receives neither the login state nor the
     * source that setFloatListener's listener gets.
     */
    void setOnClickListener(View.OnClickListener listener);

    void setWindowFocusChangedListener(IFloatViewWindowFocusListener focusListener);

    String getPage();

    void showTreasureTips(String tips, boolean isCentered);

    void playOpenTreasureBoxAnimation(String title, Animator.AnimatorListener listener);

    void playLoadingTreasureBoxAnimation(Animator.AnimatorListener listener);

    void hideTreasureTips();

    boolean isPlayingOpenEggAnimation();

    void setAdProgress(float progress);

    void setAdBottomText(String text);

    void showAdOpenAnimation();

    void showAdTips(String tips, long duration);

    void showTips(String tips, long duration);

    void hideTips();

    void showBottomText(String text);

    void hideBottomText();

    void hideLoadingTreasureBoxAnimation();

    void showNotActivatedView();
}
