/*
 * Sends one HTTP request, described by strings for the URL, method, JSON query params, body type
 * and JSON headers, and reports the result to an HttpCallback on the main thread. run() first
 * rejects URLs that are not http. It then turns queryParams into a map and adds the common params
 * to it. A GET appends that map to the URL, while a json POST sends queryParams as the body; both
 * go through LuckyCatConfigManager. The NetResponse then goes to onSuccess with its content and
 * header, or to onFailed with its code and message, and any exception thrown in run() also ends in
 * onFailed.
 */
package com.tt.ug.luckycat.game;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;
import com.bytedance.ug.sdk.luckycat.utils.JsonUtils;
import com.bytedance.ug.sdk.luckycat.utils.UriUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequest implements Runnable {


    private HttpCallback callback;
    private final String url;
    private final String method;
    /**
     * A JSON object string that is read twice: as the query map for GET, and again as the raw body
     * for a json POST.
     */
    private final String queryParams;
    private final String bodyType;
    /**
     * A JSON object string turned into the header map; when it is null or empty, a null map is
     * passed to the request call.
     */
    private final String headers;

    public HttpRequest(String url, String method, String queryParams, String bodyType, String headers,HttpCallback callback) {

        this.url = url;
        this.method = method;
        this.queryParams = queryParams;
        this.bodyType = bodyType;
        this.callback = callback;
        this.headers = headers;
    }

    @Override
    public void run() {
        // Every callback is posted to this main-looper handler, so HttpCallback methods run on the
        // UI thread whatever thread executes run().
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            String method = this.method;
            String url = this.url;
            String queryParams = this.queryParams;
            String headers = this.headers;

            // Stays NetResponse.DEFAULT when the method is neither get nor post, or is a post
            // whose bodyType is not "json"; that value then goes through the same success or
            // failure branch below.
            NetResponse result = NetResponse.DEFAULT;
            // Non-http URLs stop here with 90004, before any parsing or network call.
            if(!UriUtils.isHttpUrl(url)){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onFailed(90004,"request_not_http");
                        }
                    }
                });
                return;
            }

            if (UriUtils.isHttpUrl(url)) {
                Uri dataUri = Uri.parse(url);
                Map<String, String> mParams;
                if (!TextUtils.isEmpty(queryParams)) {
                    // A malformed queryParams string throws JSONException here, and the catch
                    // reports it as 90003 with the exception text.
                    mParams = JsonUtils.jsonToMap(new JSONObject(queryParams));
                } else {
                    mParams = new HashMap<>();
                }
                // add the common request params
                LuckyCatConfigManager.getInstance().putCommonParams(mParams, true);

                Map<String, String> headerMap = null;
                if(!TextUtils.isEmpty(headers)){
                    headerMap = JsonUtils.jsonToMap(new JSONObject(headers));
                }
                // The comparison ignores case, so "GET" and "Get" both match; a null method throws
                // here and ends in 90003.
                if (method.toLowerCase().equals("get")) {
                    Uri.Builder builder = dataUri.buildUpon();
                    if (mParams != null && !mParams.isEmpty()) {
                        for (String key : mParams.keySet()) {
                            // Empty keys are skipped, and Uri.Builder encodes each value; for
                            // example {"a":"b c"} adds a=b%20c to the URL next to the common
                            // params.
                            if (!TextUtils.isEmpty(key))
                                builder.appendQueryParameter(key, mParams.get(key));
                        }
                    }

                    result = LuckyCatConfigManager.getInstance().get(20 * 1024, builder.build().toString(),headerMap);
                } else if (method.toLowerCase().equals("post")) {
                    // Only the "json" body type is handled, and the body is parsed from
                    // queryParams again, so the common params put into mParams are not part of it.
                    if ("json".equals(bodyType)) {
                        JSONObject jsonObject = null;

                        if(TextUtils.isEmpty(queryParams)){
                            jsonObject = new JSONObject();
                        }else {
                            jsonObject = new JSONObject(queryParams);
                        }
                        result = LuckyCatConfigManager.getInstance().executePost(20 * 1024, url, jsonObject,headerMap);
                    }
                }

                if (result != null) {
                    // Copied into a final local so the posted anonymous Runnables can capture it.
                    final NetResponse r = result;
                    if (result.isSuccess()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(r.getContent(),r.getHeader());
                                }
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    // A null message is replaced by "", so this branch never
                                    // passes null to onFailed.
                                    callback.onFailed(r.getCode(), r.getMsg() != null ? r.getMsg() : "");
                                }
                            }
                        });
                    }
                }else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // A null NetResponse is reported as 90001 "response_empty".
                                callback.onFailed(90001, "response_empty");
                            }
                        }
                    });
                }

            }

        } catch (final Throwable e) {
            // Catching Throwable means errors as well as exceptions from parsing or the network
            // call become 90003 with e.toString().
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(callback != null){
                        callback.onFailed(90003,e.toString());
                    }
                }
            });

        }
    }

    /**
     * Receives results on the main thread: onSuccess gets the response content and header text,
     * and onFailed gets either the NetResponse code or 90001, 90003 or 90004 set in run().
     */
    public interface HttpCallback {
         void onSuccess(String data,String header);
         void onFailed(int code, String msg);
    }
}
