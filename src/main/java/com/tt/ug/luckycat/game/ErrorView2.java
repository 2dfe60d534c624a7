/*
 * Declares the overlay that ErrorViewHelper drives: separate loading, error and recovery states,
 * attach and detach hooks, the overlay ViewGroup itself, and the retry and close click listeners.
 */
package com.tt.ug.luckycat.game;

import android.view.View;
import android.view.ViewGroup;

public interface ErrorView2 {

  void showLoading();

  boolean isLoading();

  void hideLoading();

  void showError();

  boolean isErrorShowing();

  void hideError();

  void showRecovery();

  void hideRecovery();

  void onViewAttached();

  void onViewDetached();

  // 获取遮盖视图
  ViewGroup getView();

  // 设置点击“重试”按钮的监听
  void setOnRetryClickListener(View.OnClickListener onClickListener);

  // 设置点击“x关闭”按钮的监听
  void setOnCloseClickListener(View.OnClickListener onClickListener);

}
