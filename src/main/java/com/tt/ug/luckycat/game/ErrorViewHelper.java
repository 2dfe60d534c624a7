/*
 * Drives a loading and error overlay around one WebView page load. startLoading stores the URL
 * and, when config enables it, starts a timer that shows the error view with code 90071 if the
 * page is still below 100% progress when the configured timeout passes. It then hides any error
 * and shows loading for the task page. Page-ready, HTML-ready and onPageFinished callbacks dismiss
 * the loading overlay. After the timeout shows an error, setPageReady and onHtmlReady leave the
 * overlay alone until the next startLoading. Retry clicks reload through IViewListener, close
 * clicks are forwarded, and onDestroy cancels pending work.
 */
package com.tt.ug.luckycat.game;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener;
import com.bytedance.ug.sdk.luckycat.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ErrorViewHelper {

  private static final String TAG = "ErrorViewHelper";

  private PageStats statsReporter;
  private ErrorView2 errorView;
  private int errorCode = 0;
  /**
   * Set only by the timeout task and cleared by startLoading; while true, a late page-ready or
   * HTML-ready signal cannot hide the timeout error.
   */
  private volatile boolean errorShown;

  private boolean timedOut = false;
  private boolean timeoutEnabled;

  private String url;
  private String extraInfo;

  private static final int MSG_TIMEOUT = 90010;
  private static final int MSG_RELOAD = 90011;

  // Timer.schedule 的周期参数取 24h，相当于不再重复触发。
  private static final long DAY_MILLIS = 86400000;

  private IViewListener viewListener;

  /**
   * Holds at most one pending timeout; startTimer cancels the previous one before replacing it,
   * and cancelTimer sets it back to null.
   */
  private volatile Timer timer;

  /**
   * Set by markPageLoading; onPageFinished acts only while it is true, so a finish callback
   * without an earlier mark is ignored.
   */
  private volatile boolean pageLoading = false;

  private WebView webView;

  public static final String UNKNOWN_REASON = "unknown_reason";

  // 是否页面已经加载成功
  private boolean pageReady;


  @SuppressLint("HandlerLeak")
  private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_TIMEOUT:
          // The delayed message only records a timeout when no error is already on screen.
          if (errorView != null && !errorView.isErrorShowing()) {
            timedOut = true;
          }
          break;
        default:
          break;
      }
    }
  };

  /**
   * The listeners are registered right away, so errorView must be non-null here. A retry reloads
   * 200 ms later on the main looper and reports the code of the last error shown, or 0 if none.
   */
  public ErrorViewHelper(ErrorView2 errorView, final IViewListener viewListener) {
    this.viewListener = viewListener;
    this.errorView = errorView;
    this.errorView.setOnRetryClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            if (viewListener != null) {
              viewListener.loadUrl(LoadReason.MANUAL_RETRY);
            }
          }
        }, 200);
        if (null != statsReporter) {
          statsReporter.onRetryClick(errorCode);
        }
      }
    });
    this.errorView.setOnCloseClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (null != viewListener) {
          viewListener.interceptClose();
        }
      }
    });

  }

  public void setStatsReporter(PageStats statsReporter) {
    this.statsReporter = statsReporter;
  }

  /**
   * Ignored after a timeout error. True hides any error and dismisses loading; false only stores
   * the flag.
   */
  public void setPageReady(boolean ready) {
    if (errorShown) {
      return;
    }
    pageReady = ready;
    if (pageReady) {
      hideErrorViewIfShown();
      dismissLoadingView("page_ready");
    }
  }

  public void reset() {
  }

  /**
   * errorShown is cleared before the timer starts, so a new load can show a fresh timeout error.
   * url must be non-null because of the contains check below.
   */
  public void startLoading(WebView webView, String url, String errorUrl) {
    this.url = url;
    this.webView = webView;
    errorShown = false;

    if (LuckyCatConfigManager.getInstance().isWebviewTimeoutEnabled()) {
      startTimer(webView);
    }
    hideErrorViewIfShown();
    if (timeoutEnabled) {
      timedOut = false;
      timeoutHandler.removeMessages(MSG_TIMEOUT);
      timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, LuckyCatConfigManager.getInstance().getWebviewTimeOutDuration() * 1000L);
    }
    this.extraInfo = errorUrl;

    if (this.url.contains("luckycat/open_fission_falcon/page/task?")) {
      showLoadingForTaskPage();
    }

  }

  /**
   * Shows loading only when it is not already showing, so onLoadingShown is reported once per
   * visible period.
   */
  private void showLoadingForTaskPage() {
    if (errorView != null) {
      if (!errorView.isLoading()) {
        errorView.showLoading();

        if (null != statsReporter) {
          statsReporter.onLoadingShown();
        }
      }
    }
  }

  /**
   * Hides and reports on every call, even when no loading overlay is visible; the reason string
   * names the caller.
   */
  public void dismissLoadingView(String reason) {
    Logger.d(TAG, "dismissLoadingView " + reason);
    if (errorView != null) {
      errorView.hideLoading();
      if (null != statsReporter) {
        statsReporter.onLoadingDismissed(reason);
      }
    }
  }

  public void markPageLoading(WebView webView, String url) {
    pageLoading = true;
  }


  public void onHtmlReady(WebView view) {
    if (errorShown) {
      return;
    }
    hideErrorViewIfShown();
    dismissLoadingView("html_ready");
  }

  public void onPageFinished(WebView view, String url) {
    if (!pageLoading) {
      return;
    }
    if (LuckyCatConfigManager.getInstance().isWebviewTimeoutEnabled()) {
      cancelTimer();
    }
    dismissLoadingView("onPageFinished");
    pageLoading = false;
  }

  /**
   * The task runs on the Timer's own thread and reaches the view only through a weak reference, so
   * the timer does not keep the WebView alive. getProgress is read inside view.post rather than on
   * the timer thread.
   */
  private void startTimer(final WebView webView) {
    Logger.d(TAG, "startTimer");
    if (webView == null) return;
    cancelTimer();
    Logger.d(TAG, "startTimer timer");
    timer = new Timer();
    final WeakReference<WebView> viewRef = new WeakReference<>(webView);
    TimerTask timerTask = new TimerTask() {
      @Override
      public void run() {
        Logger.d(TAG, "startTimer task");
        final WebView view = viewRef.get();
        if (view == null) return;
        Logger.d(TAG, "startTimer task run");
        view.post(new Runnable() {
          @Override
          public void run() {
            WebView view = viewRef.get();
            Logger.d(TAG, "startTimer progress");
            // Progress below 100 after the timeout counts as a stalled load and shows error 90071.
            // Loading is dismissed in either case.
            if (view.getProgress() < 100) {
              Logger.d(TAG, "startTimer showErrorView");
              errorShown = true;
              showErrorView(view, 90071);
            }
            dismissLoadingView("time_out");
          }
        });
      }
    };
    // With a duration of 10 the first run is 10 * 1000 = 10000 ms after scheduling; the 24 h
    // period effectively leaves one run.
    timer.schedule(timerTask, LuckyCatConfigManager.getInstance().getWebviewTimeOutDuration() * 1000, DAY_MILLIS);
    Logger.d(TAG, "startTimer start task");
  }


  /**
   * cancel stops future runs, purge drops the cancelled task from the queue, and nulling lets the
   * next startTimer see that no timer is pending.
   */
  private void cancelTimer() {
    if (timer != null) {
      timer.cancel();
      timer.purge();
      timer = null;
    }
  }

  /**
   * The timer is cancelled first so a timeout cannot report a second error. errorCode is kept for
   * the retry stats, and the page is replaced with about:blank. Exceptions from stopLoading or
   * loadUrl are only logged. Nothing happens when errorView is null.
   */
  public void showErrorView(WebView webView, int errorCode) {
    if (LuckyCatConfigManager.getInstance().isWebviewTimeoutEnabled()) {
      cancelTimer();
    }
    if (errorView != null) {
      dismissLoadingView("show_error_view");
      this.errorCode = errorCode;
      showErrorStatus(errorCode);
      try {
        webView.stopLoading();
        webView.loadUrl("about:blank");
      } catch (Throwable t) {
        Logger.d(TAG, t.getMessage(), t);
      }
    }
  }

  /**
   * Shows and reports only when no error is already visible, so onErrorShown fires once per
   * display. The stored errorCode is not changed here.
   */
  public void showErrorStatus(int errorCode) {
    if (this.errorView != null && !errorView.isErrorShowing()) {
      errorView.showError();

      if (null != statsReporter) {
        statsReporter.onErrorShown(errorCode);
      }
    }

  }

  private void hideErrorViewIfShown() {
    if (this.errorView != null && errorView.isErrorShowing()) {
      errorView.hideError();
    }
  }

  /**
   * Cancels the timer and every pending handler message, so no timeout fires after teardown.
   */
  public void onDestroy() {
    cancelTimer();
    if (timeoutHandler != null) {
      timeoutHandler.removeCallbacksAndMessages(null);
    }
    dismissLoadingView("onDestroy");
  }


  public boolean isPageReady() {
    return pageReady;
  }
}
