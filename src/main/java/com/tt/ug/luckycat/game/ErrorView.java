/*
 * Overlay with a loading indicator and a retry view, implementing ErrorView2. The loading view
 * shows only when two flags are both set: loading, driven by showLoading/hideLoading, and resumed,
 * set by hideRecovery and cleared by showRecovery. Every flag change goes through
 * updateLoadingStatus, which also plays or pauses the Lottie animation and the dot animator. The
 * retry view is toggled directly by showError/hideError and carries the retry listener, while
 * close clicks and attach/detach callbacks do nothing.
 */
package com.tt.ug.luckycat.game;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.ug.luckycat_pangle_sdk.R;
import com.bytedance.ug.sdk.luckycat.utils.Logger;

public class ErrorView extends FrameLayout implements ErrorView2 {
  private static String TAG = "ErrorView";

  private LottieAnimationView lottieLoading;
  private View retryView;
  private View loadingView;
  /**
   * Starts false, so showLoading alone shows nothing until hideRecovery has run.
   */
  private boolean resumed = false;
  private boolean loading = false;

  private ValueAnimator loadingAnimator;

  public ErrorView(@NonNull Context context) {
    super(context);
    initView();
  }

  public ErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public ErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  /**
   * Inflates the layout into this FrameLayout itself and then looks up the child views; every
   * constructor calls it, so the fields are filled before any public method can be used.
   */
  private void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.luckycat_webview_error_layout, this);
    loadingView = findViewById(R.id.loading_view);
    retryView = findViewById(R.id.retry_view);

    lottieLoading = findViewById(R.id.lottie_loading);

    setupLoadingAnimation();
  }

  @Override
  public void setOnCloseClickListener(OnClickListener closeClickListener) {

  }

  private void setupLoadingAnimation() {
    TextView textView = findViewById(R.id.tv_loading);
    long duration = 800;
    loadingAnimator = ValueAnimator.ofFloat(0, 1);
    final StringBuilder dots = new StringBuilder("");
    loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // The animated fraction divided by 0.2 gives the dot count, e.g. 0.45 yields 2 dots, so
        // one more dot appears about every 160 ms of the 800 ms cycle; the shared builder is
        // cleared on each frame.
        int number = (int) (animation.getAnimatedFraction() / 0.2f);
        dots.setLength(0);
        for (int i = 0; i < number; i++) {
          dots.append(".");
        }
        textView.setText(dots.toString());
      }
    });
    loadingAnimator.setInterpolator(new LinearInterpolator());
    loadingAnimator.setDuration(duration);
    // Repeats from zero without end, so the dots grow and then reset each cycle until
    // updateLoadingStatus pauses the animator.
    loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
    loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
  }

  @Override
  public void onViewAttached() {

  }

  @Override
  public void onViewDetached() {

  }

  @Override
  public void setOnRetryClickListener(OnClickListener retryClickListener) {
    if (retryView != null) {
      retryView.setOnClickListener(retryClickListener);
    }
  }

  @Override
  public ViewGroup getView() {
    return this;
  }

  @Override
  public void showLoading() {
    Logger.d(TAG, "showLoadingView");
    loading = true;
    updateLoadingStatus();
  }

  /**
   * Reports the view's visibility, not the loading flag, so it returns false while loading is
   * requested but resumed is still false.
   */
  @Override
  public boolean isLoading() {
    if (loadingView == null) {
      return false;
    }
    return loadingView.getVisibility() == VISIBLE;
  }

  @Override
  public void hideLoading() {
    Logger.d(TAG, "dismissLoadingView");
    loading = false;
    updateLoadingStatus();
  }

  @Override
  public void showError() {
    if (retryView != null) {
      retryView.setVisibility(VISIBLE);
    }
  }

  @Override
  public boolean isErrorShowing() {
    if (retryView == null) {
      return false;
    }
    return retryView.getVisibility() == VISIBLE;
  }

  @Override
  public void hideError() {
    if (retryView != null) {
      retryView.setVisibility(GONE);
    }
  }

  @Override
  public void showRecovery() {
    // Clearing resumed hides the loading view whatever the loading flag says.
    Logger.d(TAG, "onPause");
    resumed = false;
    updateLoadingStatus();
  }

  @Override
  public void hideRecovery() {
    Logger.d(TAG, "onResume");
    resumed = true;
    updateLoadingStatus();
  }

  /**
   * Single place where visibility and both animations are reconciled with the two flags; the dot
   * animator gets start() on each show and pause() on each hide.
   */
  private void updateLoadingStatus() {
    Logger.d(TAG, "updateLoadingStatusresumed? "+resumed + " loading? "+loading);
    if (resumed && loading) {
      Logger.d(TAG, "show loading");
      loadingView.setVisibility(VISIBLE);
      if (lottieLoading != null) {
        lottieLoading.playAnimation();
      }
      if (loadingAnimator != null) {
        loadingAnimator.start();
      }
    } else {
      Logger.d(TAG, "hide loading");
      loadingView.setVisibility(GONE);
      if (lottieLoading != null) {
        lottieLoading.pauseAnimation();
      }
      if (loadingAnimator != null) {
        loadingAnimator.pause();
      }
    }
  }

}
