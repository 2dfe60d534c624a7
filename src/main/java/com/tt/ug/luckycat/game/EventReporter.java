/*
 * Builds JSON payloads for WebView, page-load, big red packet, dialog, invite code, ad and
 * page-visibility events, and sends each through logEvent, which forwards it to
 * LuckyCatConfigManager.logAppEvent and echoes it to the logger in debug mode. Most methods that
 * take a params object first copy it by reparsing params.toString(), so added fields go into the
 * copy and the caller's object is left as it was; reportExcitingVideoAdResult instead writes into
 * the caller's object. Each builder catches JSONException and prints it, then still sends the
 * event, possibly with fewer fields or a null payload. getMimeType classifies resource URLs for
 * reportPageGetResource, checking suffix mappings from SettingsManager before its own table.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.bytedance.ug.sdk.luckycat.utils.Logger;
import com.bytedance.ug.sdk.luckycat.utils.UriUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and constants, with no instance state, so the methods can be called
 * from any caller without setup.
 */
public class EventReporter {
    public static final String TYPE_BANNER = "banner";
    public static final String TYPE_SCREEN = "screen";

    /**
     * Writes duration, total_duration and endTime as "timestamp", then copies every key of params
     * over them, so a params key with the same name wins. For example, params {"duration":7} with
     * duration 3 reports 7. A null params sends only the three timing fields.
     */
    public static void reportWebviewCreateStart(long endTime, long duration, long totalDuration, JSONObject params) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("duration",duration);
            jsonObj.put("total_duration",totalDuration);
            jsonObj.put("timestamp",endTime);
            if(params!=null){
                Iterator<String> it = params.keys();

                while(it.hasNext()){
                    String key=it.next();
                    jsonObj.put(key,params.get(key));
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_webview_create_start",jsonObj);
    }
    /**
     * Uses the same payload layout and override rule as reportWebviewCreateStart, under the
     * create-end event name.
     */
    public static void reportWebviewCreateEnd(long endTime, long duration, long totalDuration, JSONObject params){
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("duration",duration);
            jsonObj.put("total_duration",totalDuration);
            jsonObj.put("timestamp",endTime);

            if(params!=null){
                Iterator<String> it = params.keys();

                while(it.hasNext()){
                    String key=it.next();
                    jsonObj.put(key,params.get(key));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_webview_create_end",jsonObj);
    }

    /**
     * Uses the same layout again, under the load-start event name.
     */
    public static void reportWebviewLoadStart(long endTime, long duration, long totalDuration, JSONObject params){
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("duration",duration);
            jsonObj.put("total_duration",totalDuration);
            jsonObj.put("timestamp",endTime);

            if(params!=null){
                Iterator<String> it = params.keys();

                while(it.hasNext()){
                    String key=it.next();
                    jsonObj.put(key,params.get(key));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_webview_load_start",jsonObj);
    }


    /**
     * Copies params by reparsing its string form, so params must be non-null, because calling
     * toString on null throws a NullPointerException that nothing here catches. The copy then gets
     * duration plus two 0/1 flags: LuckyCatConfigManager.isTTWebviewEnabled and whether
     * WebViewPrecreatePool reports this webView as pre-created.
     */
    public static void reportWebviewCreateTime(WebView webView, long duration, JSONObject params) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(params.toString());
            jsonObj.put("duration", duration);
            jsonObj.put("is_ttwebview", LuckyCatConfigManager.getInstance().isTTWebviewEnabled() ? 1 : 0);
            jsonObj.put("is_precreate", WebViewPrecreatePool.INSTANCE.isPreCreated(webView) ? 1 : 0);

        } catch (JSONException e) {
            // If the copy fails to parse, jsonObj stays null and logEvent receives null. A failure
            // on a later put sends only the fields added before it.
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_webview_create_time", jsonObj);

    }

    /**
     * Sends an unchanged copy of params, which must be non-null. reportPageLoadUrl,
     * reportPageLoadErrorStart and the native hook reports follow the same pattern under their own
     * event names.
     */
    public static void reportPageLoadStart(JSONObject params) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(params.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_page_load_start", jsonObj);
    }


    /**
     * is_succ is the string "succ" or "fail", not a boolean, the same encoding the other success
     * fields here use.
     */
    public static void reportPageLoadEnd(boolean isSuccess, int errorCode, long duration, JSONObject params) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(params.toString());
            jsonObj.put("is_succ", isSuccess ? "succ" : "fail");
            jsonObj.put("error_code", errorCode);
            jsonObj.put("duration", duration);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_page_load_end", jsonObj);
    }
    /**
     * Extends the reportPageLoadEnd fields with timing from pageLoadTiming. The five stage
     * durations are added only on success, while page_load_duration and is_occur_error are added
     * whenever pageLoadTiming is non-null. A null pageLoadTiming gives exactly the
     * reportPageLoadEnd fields.
     */
    public static void reportPageLoadDuration(boolean isSuccess, int errorCode, long duration, JSONObject params, PageLoadTiming pageLoadTiming) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(params.toString());
            jsonObj.put("is_succ", isSuccess ? "succ" : "fail");
            jsonObj.put("error_code", errorCode);
            jsonObj.put("duration", duration);
            if(pageLoadTiming!=null){
                if(isSuccess) {
                    jsonObj.put("client_load_url_duration", pageLoadTiming.clientLoadUrlDuration);
                    jsonObj.put("fe_load_url_duration", pageLoadTiming.feLoadUrlDuration);
                    jsonObj.put("load_template_duration", pageLoadTiming.loadTemplateDuration);
                    jsonObj.put("load_resource_duration", pageLoadTiming.loadResourceDuration);
                    jsonObj.put("pre_load_url_duration", pageLoadTiming.preLoadUrlDuration);
                }
                // Written for failed loads too, so a failed page still reports its overall load
                // time and error flag.
                jsonObj.put("page_load_duration", pageLoadTiming.pageLoadDuration);
                jsonObj.put("is_occur_error", pageLoadTiming.isOccurError);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_page_load_duration", jsonObj);
    }

    public static void reportPageLoadUrl(JSONObject params) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(params.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_page_load_url", jsonObj);
    }

    public static void reportPageLoadErrorStart(JSONObject params) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(params.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_page_load_error_start", jsonObj);
    }

    /**
     * Adds error_code to a copy of params. reportPageErrorClick builds the same payload under the
     * click event name.
     */
    public static void reportPageErrorShow(int errorCode, JSONObject params) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(params.toString());
            jsonObj.put("error_code", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_page_error_page_show", jsonObj);
    }

    public static void reportPageErrorClick(int errorCode, JSONObject params) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(params.toString());
            jsonObj.put("error_code", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_page_error_page_click", jsonObj);
    }


    /**
     * The reason string is stored under the key "type".
     */
    public static void reportInitError(String errorReason) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", errorReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_init_error_call_event", params);
    }

    /**
     * is_login is read from LuckyCatConfigManager at call time as 1 or 0. Success and failure
     * share one event name and differ only in is_succ and their extra fields.
     */
    public static void reportBigRedPacketRequestSuccess(boolean isShow, String from) {
        JSONObject params = new JSONObject();
        try {
            params.put("is_login", LuckyCatConfigManager.getInstance().isLoggedIn()? 1:0);
            params.put("is_succ", "succ");
            params.put("is_show", isShow ? 1 : 0);
            params.put("from", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_big_red_packet_request", params);
    }

    /**
     * A failure carries error_code and error_msg in place of is_show.
     */
    public static void reportBigRedPacketRequestFailure(int errorCode, String errorMsg, String from) {
        JSONObject params = new JSONObject();
        try {
            params.put("is_login", LuckyCatConfigManager.getInstance().isLoggedIn()? 1:0);
            params.put("is_succ", "fail");
            params.put("error_code", errorCode);
            params.put("error_msg", errorMsg);
            params.put("from", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_big_red_packet_request", params);
    }

    public static void reportPageShowSuccess(long duration, JSONObject params) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(params.toString());
            jsonObj.put("duration", duration);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_page_show_success", jsonObj);
    }

    public static void reportHostShowBigRedPacket(boolean isSuccess) {
        JSONObject params = new JSONObject();
        try {
            params.put("had_show", isSuccess ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_host_show_big_red_packet", params);
    }

    /**
     * from is written under both "from" and "red_packet_position", so the two keys always hold the
     * same value.
     */
    public static void reportBigRedPacketShowError(String from, String error) {
        JSONObject params = new JSONObject();
        try {
            params.put("from", from);
            params.put("error", error);
            params.put("red_packet_position", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_big_red_packet_show_error", params);
    }


    /**
     * After the SDK event, the same params object is sent again under a second event name when
     * isSendBigRedPacketEventEnabled is true, so both events carry identical fields.
     */
    public static void reportBigRedPacketShow(String from) {
        JSONObject params = new JSONObject();
        try {
            params.put("from", from);
            params.put("red_packet_position", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_big_red_packet_show", params);
        if(LuckyCatConfigManager.getInstance().isSendBigRedPacketEventEnabled()){
            logEvent("big_red_packet_show", params);
        }

    }

    /**
     * Uses the same double-send rule as reportBigRedPacketShow, with the close event names.
     */
    public static void reportBigRedPacketClose(String from) {
        JSONObject params = new JSONObject();
        try {
            params.put("from", from);
            params.put("red_packet_position", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_big_red_packet_close", params);
        if(LuckyCatConfigManager.getInstance().isSendBigRedPacketEventEnabled()){
            logEvent("close_big_packet", params);
        }
    }

    /**
     * Uses the same double-send rule as reportBigRedPacketShow, with the click event names.
     */
    public static void reportBigRedPacketClick(String from) {
        JSONObject params = new JSONObject();
        try {
            params.put("from", from);
            params.put("red_packet_position", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_big_red_packet_click", params);
        if(LuckyCatConfigManager.getInstance().isSendBigRedPacketEventEnabled()){
            logEvent("big_red_packet_click", params);
        }

    }

    /**
     * The dialog key is the only field. closeOtherDialog and clickOtherDialog send the same shape
     * for close and click.
     */
    public static void showOtherDialog(String key){
        JSONObject params = new JSONObject();
        try {
            params.put("key",key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_other_dialog_show", params);
    }

    public static void closeOtherDialog(String key){
        JSONObject params = new JSONObject();
        try {
            params.put("key",key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_other_dialog_close", params);
    }

    public static void clickOtherDialog(String key){
        JSONObject params = new JSONObject();
        try {
            params.put("key",key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_other_dialog_click", params);
    }

    /**
     * recognize_type is the fixed value "cutting". One params object is sent under two event
     * names, so both events receive the same fields.
     */
    public static void reportInviteCodeRecognize() {
        JSONObject params = new JSONObject();
        try {
            params.put("recognize_type", "cutting");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("recognize_invite_code", params);
        logEvent("ug_sdk_luckycat_recognize_invite_code", params);
    }

    /**
     * is_succ holds "succ" on success and otherwise the error code as text, so errorCode 1001
     * becomes "1001". enter_from is fixed to "auto".
     */
    public static void reportInviteCodeSubmit(boolean isSuccess, int errorCode ) {
        JSONObject params = new JSONObject();
        try {
            params.put("recognize_type", "cutting");
            params.put("enter_from", "auto");
            params.put("is_succ", isSuccess? "succ": String.valueOf(errorCode));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("invite_code_submit", params);
    }

    /**
     * Success and failure share this event name. The failure variant below sets is_succ to "fail"
     * and adds error_code and error_msg.
     */
    public static void reportInviteCodeSubmitSuccess() {
        JSONObject params = new JSONObject();
        try {
            params.put("recognize_type", "cutting");
            params.put("is_succ", "succ");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_invite_code_submit", params);
    }

    public static void reportInviteCodeSubmitFailure(int errorCode, String errorMsg) {
        JSONObject params = new JSONObject();
        try {
            params.put("recognize_type", "cutting");
            params.put("is_succ", "fail");
            params.put("error_code", errorCode);
            params.put("error_msg", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_invite_code_submit", params);
    }

    public static void reportNativeHookStarted(JSONObject params) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(params.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_page_hook_native_started", jsonObj);
    }

    public static void reportNativeHookFinished(JSONObject params) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(params.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_page_hook_native_finished", jsonObj);
    }

    /**
     * Adds the error code and description to a copy of params, along with the same two WebView
     * flags as reportWebviewCreateTime. reportWebviewReceivedLowError builds the identical payload
     * under its own event name.
     */
    public static void reportWebviewReceivedError(WebView pWebView, int pErrorCode, String pDescription, JSONObject params) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(params.toString());
            jsonObj.put("error_code", pErrorCode);
            jsonObj.put("error_msg", pDescription);
            jsonObj.put("is_ttwebview", LuckyCatConfigManager.getInstance().isTTWebviewEnabled() ? 1 : 0);
            jsonObj.put("is_precreate", WebViewPrecreatePool.INSTANCE.isPreCreated(pWebView) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_webview_on_received_error", jsonObj);
    }

    public static void reportWebviewReceivedLowError(WebView pWebView, int pErrorCode, String pDescription, JSONObject params) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(params.toString());
            jsonObj.put("error_code", pErrorCode);
            jsonObj.put("error_msg", pDescription);
            jsonObj.put("is_ttwebview", LuckyCatConfigManager.getInstance().isTTWebviewEnabled() ? 1 : 0);
            jsonObj.put("is_precreate", WebViewPrecreatePool.INSTANCE.isPreCreated(pWebView) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_webview_on_received_low_error", jsonObj);
    }

    /**
     * primaryError is stored under "error_code", so the SSL and HTTP error events use one key name
     * for their codes.
     */
    public static void reportWebviewSslError(WebView pWebView, int primaryError, JSONObject params) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(params.toString());
            jsonObj.put("error_code", primaryError);
            jsonObj.put("is_ttwebview", LuckyCatConfigManager.getInstance().isTTWebviewEnabled() ? 1 : 0);
            jsonObj.put("is_precreate", WebViewPrecreatePool.INSTANCE.isPreCreated(pWebView) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_webview_on_ssl_error", jsonObj);
    }

    public static void reportWebviewHttpError(WebView pWebView, int errorCode, JSONObject params) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(params.toString());
            jsonObj.put("error_code", errorCode);
            jsonObj.put("is_ttwebview", LuckyCatConfigManager.getInstance().isTTWebviewEnabled() ? 1 : 0);
            jsonObj.put("is_precreate", WebViewPrecreatePool.INSTANCE.isPreCreated(pWebView) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_webview_on_http_error", jsonObj);
    }



    public static void reportPageLoadingShow(JSONObject params) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(params.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_page_loading_show", jsonObj);
    }

    /**
     * The string argument is stored as dismiss_reason next to duration. reportPageLoadingDuration
     * builds the same two fields under another event name.
     */
    public static void reportPageLoadingDismiss(long duration, String isPageFinished, JSONObject params) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(params.toString());
            jsonObj.put("dismiss_reason", isPageFinished);
            jsonObj.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_page_loading_dismiss", jsonObj);
    }

    /**
     * Forwards params exactly as given, with no copy and no added fields.
     */
    public static void reportExcitingVideoAdRequest(JSONObject params) {
        logEvent("ug_sdk_luckycat_exciting_video_ad_request", params);
    }

    /**
     * Writes the result fields into the caller's params object itself rather than into a copy, so
     * the caller sees luckycat_sdk_is_succ and luckycat_sdk_error_code afterwards. A null params
     * is replaced by a new object here.
     */
    public static void reportExcitingVideoAdResult(boolean isSuccess, int errorCode, JSONObject params) {
        try {
            if(params==null){
                params=new JSONObject();
            }
            params.put("luckycat_sdk_is_succ", isSuccess ? "succ" : "fail");
            params.put("luckycat_sdk_error_code", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_exciting_video_ad_result", params);
    }

    public static void reportJsBridgeInit(boolean isSuccess) {
        JSONObject params = new JSONObject();
        try {
            params.put("is_succ", isSuccess ? "succ" : "fail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckcyat_init_jsbrdige", params);
    }

    public static void reportPageLoadingDuration(long duration, String isPageFinished, JSONObject params) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(params.toString());
            jsonObj.put("duration", duration);
            jsonObj.put("dismiss_reason",isPageFinished);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_page_loading_duration", jsonObj);
    }

    /**
     * Builds a fresh object holding key and result (the status). put returns the same object,
     * which is why the two calls can be chained.
     */
    public static void reportPageInsertWindow(String key,String status, JSONObject params){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("key",key).put("result",status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        logEvent("ug_sdk_luckycat_page_insert_window", jsonObj);
    }

    /**
     * Each argument is optional: a null one leaves its key out, so a call with all nulls sends an
     * empty object. Activities are recorded by their simple class name and the view by its
     * toString().
     */
    public static void reportSlideFailed(Activity pActivity, Activity mTopActivity, View pSurfaceView) {
        JSONObject params = new JSONObject();
        try {
            if(pActivity!=null) {
                params.put("preActivity", pActivity.getClass().getSimpleName());
            }
            if(mTopActivity!=null) {
                params.put("currentActivity", mTopActivity.getClass().getSimpleName());
            }
            if(pSurfaceView!=null) {
                params.put("surfaceView", pSurfaceView.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckcyat_slide_failed", params);
    }
    /**
     * Adds host and path only for URLs that UriUtils.isHttpUrl accepts. Any exception, including
     * MalformedURLException, is swallowed, and whatever was already put stays in the object.
     */
    private static void addUrlParts(String url, JSONObject object) {
        try {
            if(UriUtils.isHttpUrl(url)) {
                URL uri = new URL(url);
                object.put("host", uri.getHost());
                object.put("path", uri.getPath());
            }
        } catch (Throwable ignored) {

        }
    }


    /**
     * Every report method ends here. The event is handed to LuckyCatConfigManager.logAppEvent
     * first and then echoed to the debug log.
     */
    public static void logEvent(String event, JSONObject params) {
        LuckyCatConfigManager.getInstance().logAppEvent(event, params);
        logEventDebug(event, params);
    }


    /**
     * Logs only in debug mode and only for a non-null event name. Any Throwable, such as the
     * NullPointerException from a null params, is caught and logged under the tag "PL", so a
     * failure here does not reach the reporting caller.
     */
    private static void logEventDebug(String event, JSONObject params) {
        try {
            if (!LuckyCatConfigManager.getInstance().isDebug()) {
                return;
            }
            if (event == null) {
                return;
            }
            Logger.d("LuckyCatSdkAppLog: event:" + event, ", data: " + params.toString());
        } catch (Throwable e) {
            Logger.d("PL", e.getMessage(), e);
        }
    }

    /**
     * The empty object created first is replaced by a copy of params, which must be non-null.
     * res_type comes from getMimeType(url), res_host and res_path are added only for http URLs,
     * and "url" carries showUrl. A MalformedURLException skips the remaining puts, so "url" is
     * then absent.
     */
    public static void reportPageGetResource(WebView webView, String key, String url, String showUrl, JSONObject params) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj = new JSONObject(params.toString());
            jsonObj.put("res_from", key);
            jsonObj.put("res_type", getMimeType(url));
            jsonObj.put("res_url", url);
            if(UriUtils.isHttpUrl(url)) {
                URL uri = new URL(url);
                jsonObj.put("res_host", uri.getHost());
                jsonObj.put("res_path", uri.getPath());
            }

            jsonObj.put("url", showUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_page_get_resource", jsonObj);
    }


    // Suffix mappings from settings take precedence over the built-in extension table.
    public static String getMimeType(String url) {
        // The first settings entry whose key is a suffix of url decides the result, so when
        // several keys match, the map's iteration order picks the winner. Any exception while
        // reading the map is ignored. An empty mapped value also falls through to the built-in
        // table, because only a non-empty newMime is returned.
        String newMime = "";
        try {
            for (String mime : SettingsManager.instance.getMimeMap().keySet()) {
                if (url.endsWith(mime)) {
                    newMime = SettingsManager.instance.getMimeMap().get(mime);
                    break;
                }
            }
        } catch (Throwable ignored) {

        }
        if (!newMime.isEmpty()) {
            return newMime;
        }

        String type = "unknown";
        if (url.endsWith(".js")) {
            type = "application/x-javascript";
        } else if (url.endsWith(".css")) {
            type = "text/css";
        } else if (url.endsWith(".html")) {
            type = "text/html";
        } else if (url.endsWith(".ico")) {
            type = "image/x-icon";
        } else if (url.endsWith(".jpeg") || url.endsWith(".jpg")) {
            type = "image/jpeg";
        } else if (url.endsWith(".png")) {
            type = "image/png";
        } else if (url.endsWith(".gif")) {
            type = "image/gif";
        } else if (url.endsWith(".woff")) {
            type = "font/woff";
        } else if (url.endsWith(".svg")) {
            type = "image/svg+xml";
        } else if (url.endsWith(".ttf")) {
            type = "font/ttf";
        } else if (url.endsWith(".mp3")) {
            type = "audio/mpeg";
        } else if (url.endsWith(".mp4")) {
            type = "audio/mp4";
        } else if (url.endsWith(".ogg")) {
            type = "audio/vorbis";
        } else if (url.endsWith(".json")) {
            type = "application/json";
        } else {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                int index = path.lastIndexOf(".");
                if (index >= 0 && index < url.length() - 1) {
                    type = path.substring(index + 1);
                }
            }
        }

        return type;
    }

    /**
     * Writes url, path, host, check_type and visiblity_status, then copies the payload keys over
     * them, so a payload key with the same name replaces the value. The event is also written to
     * the Android log under the tag "visible_log".
     */
    public static void reportPageVisible(String url, String path, String host, int type, int visible, JSONObject payload) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("url",url);
            jsonObj.put("path",path);
            jsonObj.put("host",host);
            jsonObj.put("check_type", type);
            jsonObj.put("visiblity_status", visible);

            if(payload!=null){
                Iterator<String> it = payload.keys();

                while(it.hasNext()){
                    String key=it.next();
                    jsonObj.put(key,payload.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_page_visible",jsonObj);
        Log.i("visible_log","ug_sdk_luckycat_page_visible "+visible);
    }

    /**
     * visibility_from and visibility_to hold the old and new values. Payload keys override the
     * fixed fields as in reportPageVisible, and the event name carries no SDK prefix.
     */
    public static void reportPageVisibilityChange(String url, String path, String host, int oldVisible, int newVisible, JSONObject payload) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("url",url);
            jsonObj.put("path",path);
            jsonObj.put("host",host);
            jsonObj.put("visibility_from", oldVisible);
            jsonObj.put("visibility_to", newVisible);

            if(payload!=null){
                Iterator<String> it = payload.keys();

                while(it.hasNext()){
                    String key=it.next();
                    jsonObj.put(key,payload.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("page_visibility_change",jsonObj);
        Log.i("visible_log","page_visibility_change" + oldVisible+" "+newVisible);
    }

    /**
     * Each ad event here also writes a line to the Android log under "visible_log". The type field
     * takes the name argument.
     */
    public static void reportAdLoad(String path, String name) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("path",path);
            jsonObj.put("type",name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_ad_load",jsonObj);
        Log.i("visible_log","ug_sdk_luckycat_ad_load "+path);
    }

    /**
     * result is stored as a JSON boolean, unlike the "succ"/"fail" strings used by the page and
     * red packet events.
     */
    public static void reportAdLoadResult(String path, boolean success, long time, String name) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("path",path);
            jsonObj.put("time",time);
            jsonObj.put("result",success);
            jsonObj.put("type",name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_ad_load_result",jsonObj);
        Log.i("visible_log","ug_sdk_luckycat_ad_load_result "+path +" "+time);
    }

    public static void reportAdIntercept(String path) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("path",path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_ad_intercept",jsonObj);
        Log.i("visible_log","ug_sdk_luckycat_ad_intercept "+path);
    }

    /**
     * result is the constant true for this event, so it marks that the interception happened
     * rather than telling success from failure.
     */
    public static void reportAdInterceptResult(String path) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("path",path);
            jsonObj.put("result",true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("ug_sdk_luckycat_ad_intercept_result",jsonObj);
        Log.i("visible_log","ug_sdk_luckycat_ad_intercept_result "+path);
    }
}
