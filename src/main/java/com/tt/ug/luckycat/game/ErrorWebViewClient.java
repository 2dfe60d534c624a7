/*
 * loadWithParams rewrites the start URL, keeps it as lastUrl and loads it. lastUrl is later
 * compared with the paths of failed HTTP requests and sent to PageStats with every intercepted
 * resource. Each request is tried against TokenHelper, then LizardHelper, then default WebView
 * handling, and is tagged local, lizard or cdn. A local hit also posts onWebviewHtmlFinished to
 * the main thread. Main-document failures reach IViewListener.showErrorView, and loss of the
 * render process asks the listener to recover. Most other callbacks only log, report stats or
 * defer to the superclass.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener;
import com.bytedance.ug.sdk.luckycat.utils.LoadUrlUtils;
import com.bytedance.ug.sdk.luckycat.utils.Logger;
import com.bytedance.ug.sdk.luckycat.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * WebViewClient that rewrites the start URL and serves requests from local sources before the
 * network. It turns main-document failures into the error view and reports everything to PageStats.
 */
public class ErrorWebViewClient extends WebViewClient {

  private static final String TAG = "LuckyCatWebViewClient";
  /**
   * Starts with its own PageStats; setStatsReporter replaces it.
   */
  protected PageStats statsReporter = new PageStats();
  /**
   * shouldInterceptRequest runs off the UI thread, so listener calls from it are posted through
   * this main-looper handler.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());

  private static final String STATUS_UNDEFINED = "undefined";
  private static final String STATUS_FAIL = "fail";
  private static final String STATUS_SUCCESS = "success";
  private Context context;
  private IViewListener viewListener;

  public ErrorWebViewClient(Context context, IViewListener viewListener) {
    this.context = context;
    this.viewListener = viewListener;
  }

  public void setStatsReporter(PageStats statsReporter) {
    this.statsReporter = statsReporter;
  }

  /** The old bytedance:// bridge, set when the host uses it; null otherwise. */
  private UriMessageListener uriListener;

  public void setUriListener(UriMessageListener uriListener) {
    this.uriListener = uriListener;
  }

  /**
   * The rewritten URL from the last loadWithParams call; null before the first one.
   */
  private String lastUrl;

  public void loadWithParams(WebView webView, String url, Map<String, String> customHeaders) {
    lastUrl = appendParams(url);
    LoadUrlUtils.loadUrl(webView, lastUrl, customHeaders);
  }

  // 用当前设备 id 替换 bd_did，并追加 _csr=1
  private String appendParams(String url) {
    Uri uri = Uri.parse(url);
    String did = uri.getQueryParameter("bd_did");
    Map<String, String> paramsMap = new HashMap<>();
    for (String key : uri.getQueryParameterNames()) {
      if (!key.equals("bd_did")) {
        paramsMap.put(key, uri.getQueryParameter(key));
      }
    }

    // The current device id always wins over any bd_did in the input.
    paramsMap.put("bd_did", LuckyCatConfigManager.getInstance().getDeviceId());

    // The query is rebuilt from scratch so that _csr=1 comes first and the old parameters follow
    // it.
    uri = new Uri.Builder()
        .scheme(uri.getScheme())
        .encodedAuthority(uri.getEncodedAuthority())
        .path(uri.getPath())
        .fragment(uri.getFragment())
        .appendQueryParameter("_csr", "1")
        .build();

    Uri.Builder uriBuilder = uri.buildUpon();
    Set<String> keySet = paramsMap.keySet();
    for (String key : keySet) {
      uriBuilder.appendQueryParameter(key, paramsMap.get(key));
    }
    String ret = uriBuilder.build().toString();
    // A plain text replace, so the host string is swapped wherever it occurs in the URL, not only
    // in the authority.
    if (LuckyCatConfigManager.getInstance().isBoe()) {
      ret = ret.replace("prod-api.example", "test-api.example");
    }
    return ret;
  }


  /**
   * Only reports and forwards the event; the overlay state is handled by the listener.
   */
  @Override
  public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    Logger.d(TAG, "onPageStarted url : " + url + "  is main thread : " + (Looper.getMainLooper() == Looper.myLooper()));

    if (null != statsReporter) {
      statsReporter.onPageStarted(url);
    }

    if (null != viewListener) {
      viewListener.onWebViewPageStarted(webView, url);
    }
  }

  @Override
  public void onPageFinished(WebView webView, String url) {
    Logger.d(TAG, "onPageFinished url : " + url + "  is main thread : " + (Looper.getMainLooper() == Looper.myLooper()));
    if (null != statsReporter) {
      statsReporter.onPageFinished(url);
    }

    if (null != viewListener) {
      viewListener.onWebViewPageFinished(webView, url);
    }
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
    Logger.d(TAG, "shouldOverrideUrlLoading url : " + request.getUrl() + "  is main thread : " + (Looper.getMainLooper() == Looper.myLooper()));
    return super.shouldOverrideUrlLoading(webView, request);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
    Logger.d(TAG, "shouldOverrideUrlLoading url : " + url + "  is main thread : " + (Looper.getMainLooper() == Looper.myLooper()));
    // The request overload reaches here through super. URLs the old bridge takes are not loaded.
    if (uriListener != null && uriListener.canHandleUri(Uri.parse(url))) {
      uriListener.handleUri(Uri.parse(url));
      return true;
    }
    return super.shouldOverrideUrlLoading(webView, url);
  }

  @RequiresApi(api = 23)
  @Override
  public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
    Logger.d(TAG, "onReceivedError url : " + request.getUrl() + "  error: " +  error.getErrorCode() + " desc:" + error.getDescription()+ "   is main thread : " + (Looper.getMainLooper() == Looper.myLooper()));

    if (null != statsReporter) {
      statsReporter.onResourceError(webView, request, error);
    }

    // The framework's default forwards main-frame errors to the four-argument overload below,
    // which shows the error view. Subresource errors stop here after reporting.
    super.onReceivedError(webView, request, error);
  }

  @Override
  public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    Logger.d(TAG, "onReceivedError url : " + failingUrl + "  error: " +  errorCode + " desc:" + description+ "   is main thread : " + (Looper.getMainLooper() == Looper.myLooper()));

    if (null != statsReporter) {
      statsReporter.onReceivedError(webView, errorCode, description, failingUrl);
    }

    if (null != viewListener) {
      viewListener.showErrorView(webView, errorCode);
    }

  }

  @Override
  public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
    // SSL errors are logged and reported only; they never open the error view.
    Logger.d(TAG, "onReceivedSslError url : " + error.getUrl() + "  error: " +  error.toString() + "   is main thread : " + (Looper.getMainLooper() == Looper.myLooper()));
    if (null != statsReporter) {
      statsReporter.onReceivedSslError(webView, handler, error);
    }
  }

  @Override
  public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
    Logger.d(TAG, "onReceivedHttpError url : " + request.getUrl() + "  error: " +  errorResponse.getStatusCode() + "   is main thread : " + (Looper.getMainLooper() == Looper.myLooper()));
    // Every HTTP error is reported, but handleHttpError shows the error view only for the main
    // document.
    super.onReceivedHttpError(webView, request, errorResponse);

    if (null != statsReporter) {
      statsReporter.onReceivedHttpError(webView, request, errorResponse);
    }

    handleHttpError(webView, request, errorResponse);
  }

  private void handleHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    try {
      if (request == null || errorResponse == null) {
        return;
      }
      Uri requestUrl = request.getUrl();
      if (requestUrl == null) {
        return;
      }
      Uri uri = Uri.parse(lastUrl);
      if (uri == null) {
        return;
      }
      String requestPath = requestUrl.getPath();
      String lastPath = uri.getPath();
      // An empty request path never matches, even when lastUrl has an empty path.
      if (!TextUtils.isEmpty(requestPath) && requestPath.equals(lastPath)) {
        int statusCode = errorResponse.getStatusCode();
        if (null != viewListener) {
          viewListener.showErrorView(view, statusCode);
        }
      }
    } catch (Throwable t) {
      Logger.d(TAG, t.getMessage(), t);
    }
  }


  @Nullable
  @Override
  public WebResourceResponse shouldInterceptRequest(final WebView webView, final WebResourceRequest request) {
    String url = request.getUrl().toString();
    String postData = "";
    Logger.d(TAG, "resource = " + url);

    // 预加载阶段按配置延迟任务页请求
    if (SettingsManager.INSTANCE.isPrerenderEnabled()) {
      if (UrlUtils.isTaskPageUrl(url) && LuckyCatConfigManager.getInstance().getDebugSettings() != null && LuckyCatConfigManager.getInstance().getDebugSettings().get("prerender_delay") != null && (Boolean)LuckyCatConfigManager.getInstance().getDebugSettings().get("prerender_delay")) {
        if (this.statsReporter.pageParams.loadType == LoadReason.PRE_LOAD) {
          try {
            Thread.sleep(10000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    }

    String resource;
    // Lookup order matters: a local token response shadows Lizard, and both shadow the network.
    WebResourceResponse response = TokenHelper.INSTANCE.interceptRequest(url);
    if (response == null) {
      response = LizardHelper.INSTANCE.interceptRequest(url);
      if (response == null) {
        Logger.d(TAG, "not hit lizard " + url);
        resource = "cdn";
        // The superclass returns null here by default, which lets the WebView fetch the resource
        // from the network.
        response = super.shouldInterceptRequest(webView, url);
      } else {
        Logger.d(TAG, "hit lizard " + url);
        resource = "lizard";
      }
    } else {
      Logger.d(TAG, "hit local" + url);
      resource = "local";
      statsReporter.onLocalHit();
      // A local hit means the HTML is already in hand, so the listener hears of it on the main
      // thread without waiting for the network.
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (null != viewListener) {
            viewListener.onWebviewHtmlFinished(webView);
          }
        }
      });
    }

    // Every request is reported with its source and lastUrl, so stats can tell the main document
    // from subresources.
    if (null != statsReporter) {
      statsReporter.onResourceLoaded(webView, resource, url, lastUrl);
    }

    return response;
  }

  @Nullable
  @Override
  public WebResourceResponse shouldInterceptRequest(final WebView webView, String url) {
    String postData = "";

    // 预加载阶段按配置延迟任务页请求
    if (SettingsManager.INSTANCE.isPrerenderEnabled()) {
      if (UrlUtils.isTaskPageUrl(url) && LuckyCatConfigManager.getInstance().getDebugSettings() != null && LuckyCatConfigManager.getInstance().getDebugSettings().get("prerender_delay") != null && (Boolean)LuckyCatConfigManager.getInstance().getDebugSettings().get("prerender_delay")) {
        if (this.statsReporter.pageParams.loadType == LoadReason.PRE_LOAD) {
          try {
            Thread.sleep(10000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    }

    String resource;
    WebResourceResponse response = TokenHelper.INSTANCE.interceptRequest(url);
    if (response == null) {
      response = LizardHelper.INSTANCE.interceptRequest(url);
      if (response == null) {
        Logger.d(TAG, "not hit lizard " + url);
        resource = "cdn";
        response = super.shouldInterceptRequest(webView, url);
      } else {
        Logger.d(TAG, "hit lizard " + url);
        resource = "lizard";
      }
    } else {
      Logger.d(TAG, "hit local" + url);
      resource = "local";
      statsReporter.onLocalHit();
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (null != viewListener) {
            viewListener.onWebviewHtmlFinished(webView);
          }
        }
      });
    }

    if (null != statsReporter) {
      statsReporter.onResourceLoaded(webView, resource, url, lastUrl);
    }

    return response;
  }

  @RequiresApi(api = 26)
  @Override
  public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
    if (null != viewListener) {
      Logger.e(TAG, "System killed the WebView rendering process to reclaim memory. Recreating...");
      viewListener.recoveryWebView();
      return true;
    }
    return false;
  }

  /**
   * The overrides from here to the end only call the superclass and keep default WebView
   * behaviour.
   */
  @Override
  public void onLoadResource(WebView view, String url) {
    super.onLoadResource(view, url);
  }


  @Override
  public void onPageCommitVisible(WebView view, String url) {
    super.onPageCommitVisible(view, url);
  }

  @Override
  public void onFormResubmission(WebView view, Message dontResend, Message resend) {
    super.onFormResubmission(view, dontResend, resend);
  }

  @Override
  public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    super.doUpdateVisitedHistory(view, url, isReload);
  }

  @Override
  public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
    super.onReceivedClientCertRequest(view, request);
  }

  @Override
  public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
    super.onReceivedHttpAuthRequest(view, handler, host, realm);
  }

  @Override
  public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
    return super.shouldOverrideKeyEvent(view, event);
  }

  @Override
  public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
    super.onUnhandledKeyEvent(view, event);
  }

  @Override
  public void onScaleChanged(WebView view, float oldScale, float newScale) {
    super.onScaleChanged(view, oldScale, newScale);
  }

  @Override
  public void onReceivedLoginRequest(WebView view, String realm, @Nullable String account, String args) {
    super.onReceivedLoginRequest(view, realm, account, args);
  }

  @Override
  public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int error, SafeBrowsingResponse callback) {
    super.onSafeBrowsingHit(view, request, error, callback);
  }


}
