package com.bytedance.ug.sdk.luckycat.api.depend;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * The host's offline resources for the SDK's pages; null lets the request go to the network.
 */
public interface ILuckyCatGeckoConfig {
    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    /**
     * The two overloads match WebViewClient's url-only and request-based interception hooks.
     */
    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);
}
