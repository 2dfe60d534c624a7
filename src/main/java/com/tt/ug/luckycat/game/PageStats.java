package com.tt.ug.luckycat.game;

import android.net.Uri;
import android.net.http.SslError;
import android.os.SystemClock;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timing and state of one BrowserPage. Each stage of the page is stamped when it happens and
 * reported through EventReporter with the page's common params; toJson gives the state that the
 * page-open and stay events carry. Resource callbacks come from the web view's IO thread.
 */
public class PageStats {

    public static class PageParams {
        public String url;
        public boolean isTab;
        public PageType pageType;
        public LoadReason loadType;
    }

    public static class PageInfo {
        /**
         * Who shows the page, set when the page is attached.
         */
        public String hostInfo;
        public boolean webViewFromPool;
    }

    public final PageParams pageParams = new PageParams();
    public final PageInfo pageInfo = new PageInfo();

    // Stage times from SystemClock.elapsedRealtime, 0 until the stage happens. The load stages are
    // cleared by loadUrl, so a retry is timed on its own.
    private long createTime;
    private long webViewCreateStartTime;
    private long webViewCreatedTime;
    private long loadUrlTime;
    private long pageStartedTime;
    private long pageFinishedTime;
    private long readyTime;
    private long loadingShownTime;

    private int progress;
    private int errorCode;
    private boolean occurError;
    private volatile boolean localHit;
    /** Resources loaded by where they came from: local, lizard or cdn. */
    private final Map<String, Integer> resourceCounts = new ConcurrentHashMap<>();

    public void onPageCreate(String url, boolean isTab, PageType pageType, LoadReason loadReason) {
        createTime = SystemClock.elapsedRealtime();
        pageParams.url = url;
        pageParams.isTab = isTab;
        pageParams.pageType = pageType;
        pageParams.loadType = loadReason;
    }

    public void onPageInit(String url, LoadReason loadReason) {
        pageParams.url = url;
        pageParams.loadType = loadReason;
        EventReporter.reportPageLoadStart(getCommonParams());
    }

    public void onWebViewCreateStart() {
        webViewCreateStartTime = SystemClock.elapsedRealtime();
        long sinceCreate = webViewCreateStartTime - createTime;
        EventReporter.reportWebviewCreateStart(System.currentTimeMillis(), sinceCreate, sinceCreate, getCommonParams());
    }

    public void onWebViewCreated(WebView webView, boolean fromPool) {
        webViewCreatedTime = SystemClock.elapsedRealtime();
        pageInfo.webViewFromPool = fromPool;
        long duration = webViewCreatedTime - webViewCreateStartTime;
        JSONObject params = getCommonParams();
        EventReporter.reportWebviewCreateEnd(System.currentTimeMillis(), duration, webViewCreatedTime - createTime, params);
        EventReporter.reportWebviewCreateTime(webView, duration, params);
    }

    public void loadUrl(String url) {
        loadUrlTime = SystemClock.elapsedRealtime();
        pageStartedTime = 0;
        pageFinishedTime = 0;
        readyTime = 0;
        errorCode = 0;
        EventReporter.reportWebviewLoadStart(System.currentTimeMillis(), loadUrlTime - webViewCreatedTime,
                loadUrlTime - createTime, getCommonParams());
    }

    /**
     * The web view client's start of a navigation, redirects included.
     */
    public void onPageStarted(String url) {
        EventReporter.reportNativeHookStarted(withUrl("hook_url", url));
    }

    public void onPageFinished(String url) {
        EventReporter.reportNativeHookFinished(withUrl("hook_url", url));
    }

    /**
     * The page's own start; the first one of a load counts.
     */
    public void onPageStarted() {
        if (pageStartedTime == 0) {
            pageStartedTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * The page's html has loaded; the first finish of a load is reported, not the blank page that
     * replaces a failed one.
     */
    public void onPageFinished() {
        if (pageFinishedTime != 0) {
            return;
        }
        pageFinishedTime = SystemClock.elapsedRealtime();
        EventReporter.reportPageLoadEnd(errorCode == 0, errorCode, pageFinishedTime - loadUrlTime, getCommonParams());
    }

    public void onPageReady() {
        if (readyTime != 0) {
            return;
        }
        readyTime = SystemClock.elapsedRealtime();
        JSONObject params = getCommonParams();
        EventReporter.reportPageShowSuccess(readyTime - createTime, params);
        EventReporter.reportPageLoadDuration(true, 0, readyTime - createTime, params, timing());
    }

    public void onPageError(int errorCode) {
        this.errorCode = errorCode;
        occurError = true;
        EventReporter.reportPageLoadDuration(false, errorCode, SystemClock.elapsedRealtime() - createTime,
                getCommonParams(), timing());
    }

    public void onProgressChanged(WebView webView, int progress) {
        this.progress = progress;
    }

    public void onVisibilityChanged(String url, int from, int to) {
        Uri uri = Uri.parse(url);
        EventReporter.reportPageVisibilityChange(url, uri.getPath(), uri.getHost(), from, to, getCommonParams());
    }

    /**
     * One visibility check of a ready page; checkType tells the checks apart.
     */
    public void reportVisibility(String url, int checkType, int visibility) {
        Uri uri = Uri.parse(url);
        EventReporter.reportPageVisible(url, uri.getPath(), uri.getHost(), checkType, visibility, getCommonParams());
    }

    public void onRetryClick(int errorCode) {
        EventReporter.reportPageErrorClick(errorCode, getCommonParams());
    }

    public void onLoadingShown() {
        loadingShownTime = SystemClock.elapsedRealtime();
        EventReporter.reportPageLoadingShow(getCommonParams());
    }

    /**
     * Reported only when the loading view was shown; the view is dismissed on many paths.
     */
    public void onLoadingDismissed(String reason) {
        if (loadingShownTime == 0) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - loadingShownTime;
        loadingShownTime = 0;
        EventReporter.reportPageLoadingDismiss(duration, reason, getCommonParams());
    }

    public void onErrorShown(int errorCode) {
        EventReporter.reportPageErrorShow(errorCode, getCommonParams());
    }

    public void onResourceError(WebView webView, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            occurError = true;
        }
        EventReporter.reportWebviewReceivedError(webView, error.getErrorCode(), String.valueOf(error.getDescription()),
                withUrl("res_url", request.getUrl().toString()));
    }

    /**
     * The older callback, which the web view calls for the main frame only.
     */
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        this.errorCode = errorCode;
        occurError = true;
        EventReporter.reportWebviewReceivedLowError(webView, errorCode, description, withUrl("res_url", failingUrl));
    }

    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        EventReporter.reportWebviewSslError(webView, error.getPrimaryError(), withUrl("res_url", error.getUrl()));
    }

    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        EventReporter.reportWebviewHttpError(webView, errorResponse.getStatusCode(),
                withUrl("res_url", request.getUrl().toString()));
    }

    /**
     * The html came from the preload cache.
     */
    public void onLocalHit() {
        localHit = true;
    }

    public void onResourceLoaded(WebView webView, String source, String url, String lastUrl) {
        resourceCounts.merge(source, 1, Integer::sum);
        EventReporter.reportPageGetResource(webView, source, url, lastUrl, getCommonParams());
    }

    /**
     * What identifies the page in every report and what the page itself reads: its url, how it was
     * opened and who shows it.
     */
    public JSONObject getCommonParams() {
        JSONObject json = new JSONObject();
        try {
            String url = pageParams.url;
            json.put("url", url);
            if (url != null) {
                Uri uri = Uri.parse(url);
                json.put("host", uri.getHost());
                json.put("path", uri.getPath());
            }
            json.put("is_tab", pageParams.isTab ? 1 : 0);
            if (pageParams.pageType != null) {
                json.put("page_type", pageParams.pageType.name().toLowerCase(Locale.ROOT));
            }
            if (pageParams.loadType != null) {
                json.put("load_type", pageParams.loadType.getReason());
            }
            json.put("host_info", pageInfo.hostInfo);
            json.put("webview_from_pool", pageInfo.webViewFromPool ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The common params with the page's load state.
     */
    public JSONObject toJson() {
        JSONObject json = getCommonParams();
        try {
            json.put("is_ready", readyTime != 0 ? 1 : 0);
            json.put("error_code", errorCode);
            json.put("is_occur_error", occurError ? 1 : 0);
            json.put("progress", progress);
            json.put("is_local_hit", localHit ? 1 : 0);
            for (Map.Entry<String, Integer> entry : resourceCounts.entrySet()) {
                json.put("res_count_" + entry.getKey(), entry.getValue());
            }
            json.put("page_load_duration", between(createTime, readyTime));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private JSONObject withUrl(String key, String url) {
        JSONObject json = getCommonParams();
        try {
            json.put(key, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Stage durations of the current load: before loadUrl, the client until the page starts, the
     * html, the resources after it until ready, and the page's part from its start until ready.
     */
    private PageLoadTiming timing() {
        PageLoadTiming timing = new PageLoadTiming();
        timing.preLoadUrlDuration = between(createTime, loadUrlTime);
        timing.clientLoadUrlDuration = between(loadUrlTime, pageStartedTime);
        timing.loadTemplateDuration = between(pageStartedTime, pageFinishedTime);
        timing.loadResourceDuration = between(pageFinishedTime, readyTime);
        timing.feLoadUrlDuration = between(pageStartedTime, readyTime);
        timing.pageLoadDuration = between(createTime, readyTime != 0 ? readyTime : SystemClock.elapsedRealtime());
        timing.isOccurError = occurError;
        return timing;
    }

    private static long between(long from, long to) {
        return from != 0 && to != 0 ? to - from : 0;
    }
}
