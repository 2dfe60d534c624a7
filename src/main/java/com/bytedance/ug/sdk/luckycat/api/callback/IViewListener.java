/*
 * Callback contract between a web page host and its surrounding view. The page side reports load
 * start, progress, readiness with an fcp time, finish, HTML completion and errors, and asks
 * whether close or back presses are intercepted.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import android.webkit.WebView;

import com.tt.ug.luckycat.game.LoadReason;

public interface IViewListener {
    void loadUrl(LoadReason reason);

    void onWebViewPageStarted(WebView webView, String url);

    void updateProgress(WebView webView, int progress);

    void updatePageState(boolean isReady, long fcp);

    void onWebViewPageFinished(WebView webView, String url);

    void onWebviewHtmlFinished(WebView webView);

    void showErrorView(WebView webView, int errorCode);

    void dismissLoading(String reason);

    boolean interceptClose();

    WebView getWebview();

    void recoveryWebView();

    boolean onBackPressIntercept();
}
