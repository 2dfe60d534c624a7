/*
 * Loads a URL or runs a javascript: URL in a WebView through one loader chosen once in the static
 * block by SDK level. From KitKat on, javascript: URLs go through evaluateJavascript with loadUrl
 * as fallback, while earlier levels always use loadUrl. Null WebViews are ignored and load errors
 * are caught.
 */
package com.tt.ug.luckycat.game;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

import com.bytedance.ug.sdk.luckycat.utils.Logger;

public class WebViewLoadUtil {
  static BaseWebViewLoader loader;


  static {
    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
      loader = new EvaluateJavascriptLoader();
    }else{
      loader = new BaseWebViewLoader();
    }
  }

  static class BaseWebViewLoader {
    private BaseWebViewLoader() {
    }

    public void loadUrl(WebView webView,String url) {
      if (webView == null) {
        return;
      }
      try {
        webView.loadUrl(url);
      } catch (Throwable e) {
        Logger.e("WebViewLoadUtil",url);
      }

    }
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  static class EvaluateJavascriptLoader extends BaseWebViewLoader {
    private EvaluateJavascriptLoader() {
      super();
    }

    @Override
    public void loadUrl(WebView webView,String url) {
      if (webView == null) {
        return;
      }
      // If evaluateJavascript throws, jsExecuted stays false and the same URL, prefix included, is
      // retried with loadUrl; URLs without the javascript: prefix go straight to loadUrl.
      boolean jsExecuted =  false;
      if (url != null && url.startsWith("javascript:")) {
        try {
          webView.evaluateJavascript(url,null);
          jsExecuted = true;
        } catch (Throwable e) {
          if (e instanceof IllegalStateException) {
            jsExecuted = false;
          }

        }
      }

      if (!jsExecuted) {
        try {
          webView.loadUrl(url);
        } catch (Throwable e) {

        }
      }
    }
  }


  public static void loadUrl(WebView webView,String url) {
    loader.loadUrl(webView,url);
  }

}
