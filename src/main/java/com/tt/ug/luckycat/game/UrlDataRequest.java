/*
 * Performs a GET and returns the reply's "data" object through an IRequestNetworkCallback on the
 * main thread. The URL is either used as given or joined to the configured API base. It mirrors
 * PostJsonRequest without a body: the two-argument constructor always prefixes the base, and the
 * three-argument one lets the caller choose. Outcomes are 90001 "response_empty", the server's
 * err_no and err_tips on rejection, 90002 "data_empty", and 90003 for any Throwable.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public class UrlDataRequest implements Runnable {
    private String url;
    private IRequestNetworkCallback callback;
    /**
     * Both constructors assign this field, so its false initializer never takes effect.
     */
    private boolean appendBaseUrl = false;

    public UrlDataRequest(String url, IRequestNetworkCallback callback) {
        this.url = url;
        this.callback = callback;
        this.appendBaseUrl = true;
    }

    public UrlDataRequest(String url, IRequestNetworkCallback callback, boolean appendBaseUrl) {
        this.url = url;
        this.callback = callback;
        this.appendBaseUrl = appendBaseUrl;
    }


    @Override
    public void run() {
        final Handler handler = new Handler(Looper.getMainLooper());

        try {

            String requestUrl = url;
            // Joined by plain concatenation, so base and url must supply exactly one slash between
            // them, e.g. base "X/" with url "a" gives "X/a".
            if (appendBaseUrl) {
                requestUrl = LuckyCatConfigManager.getInstance().getApiBaseUrl() + requestUrl;
            }

            // A null response makes getContent throw below, and the catch reports it as 90003.
            NetResponse response = LuckyCatConfigManager.getInstance()
                    .get(20480, requestUrl);

            if (TextUtils.isEmpty(response.getContent())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(90001, "response_empty");
                        }
                    }
                });
                return;
            }
            // A body that is not a JSON object throws here and is reported as 90003, not as a
            // server error.
            JSONObject json = new JSONObject(response.getContent());
            if (!ResponseChecker.isSuccess(json)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int code = json.optInt("err_no");
                        String message = json.optString("err_tips");
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                    }
                });
                return;
            }
            final JSONObject object = json.optJSONObject("data");
            if (object != null) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Only a JSON object under "data" reaches this call; an array or
                            // string there counts as absent and gives 90002.
                            callback.onSuccess(object);
                        }
                    }
                });
            } else {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(90002, "data_empty");
                        }
                    }
                });
            }
        } catch (final Throwable e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailed(90003, e.toString());
                    }
                }
            });
        }
    }
}
