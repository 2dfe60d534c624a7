package com.bytedance.ug.sdk.luckycat.api.callback;

import android.webkit.WebView;

import com.tt.ug.luckycat.game.LoadReason;

/**
 * Callbacks between a host screen and its WebView page; interceptClose and onBackPressIntercept
 * return a boolean decision to the caller.
 */
public interface IViewListener {
    void loadUrl(LoadReason reason);

    void onWebViewPageStarted(WebView webView, String str);

    void updateProgress(WebView webView, int i);

    void updatePageState(boolean z, long j);

    void onWebViewPageFinished(WebView webView, String str);

    void onWebviewHtmlFinished(WebView webView);

    void showErrorView(WebView webView, int i);

    void dismissLoading(String str);

    boolean interceptClose();

    WebView getWebview();

    void recoveryWebView();

    boolean onBackPressIntercept();
}
