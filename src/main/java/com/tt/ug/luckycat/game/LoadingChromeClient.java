/*
 * Passes WebView load progress to IViewListener.updateProgress and copies JavaScript console
 * messages to the debug log; titles get default handling.
 */
package com.tt.ug.luckycat.game;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener;
import com.bytedance.ug.sdk.luckycat.utils.Logger;

public class LoadingChromeClient extends WebChromeClient {

  private static final String TAG = "LuckyCatWebChromeClient";

  private WebView webView;
  private boolean enabled;

  private IViewListener viewListener;

  public LoadingChromeClient(WebView webView, IViewListener viewListener) {
    this.webView = webView;
    this.viewListener = viewListener;

  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    if (null != viewListener) {
      viewListener.updateProgress(view, newProgress);
    }
  }

  @Override
  public void onReceivedTitle(WebView view, String title) {
    super.onReceivedTitle(view, title);

  }

  @Override
  public void onConsoleMessage(String message, int lineNumber, String sourceID) {
    if (Logger.debug()) {
      Logger.d("LuckyCatWebChromeClient", message + " -- line " + lineNumber);
    }
  }


}
