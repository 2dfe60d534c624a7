/*
 * Sends a JSON body with a POST and returns the reply's "data" object through an
 * IRequestNetworkCallback on the main thread. The URL is either used as given or joined to the
 * configured API base. The three-argument constructor always prefixes the base, while the
 * four-argument one lets the caller choose. Outcomes are 90001 "response_empty", the server's
 * err_no and err_tips on rejection, 90002 "data_empty", and 90003 for any Throwable.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public class PostJsonRequest implements Runnable {
    private String url;
    private JSONObject body;
    private IRequestNetworkCallback callback;
    /**
     * Each constructor sets this field, so the false initializer never survives construction.
     */
    private boolean appendBaseUrl = false;

    public PostJsonRequest(String url, JSONObject body, IRequestNetworkCallback callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
        this.appendBaseUrl = true;
    }

    public PostJsonRequest(String url, JSONObject body, IRequestNetworkCallback callback, boolean appendBaseUrl) {
        this.url = url;
        this.body = body;
        this.callback = callback;
        this.appendBaseUrl = appendBaseUrl;
    }


    @Override
    public void run() {
        final Handler handler = new Handler(Looper.getMainLooper());

        try {

            String requestUrl = url;
            // Joined by plain concatenation with no slash handling: base "X/" with url "api/a"
            // gives "X/api/a", while base "X" gives "Xapi/a".
            if (appendBaseUrl) {
                requestUrl = LuckyCatConfigManager.getInstance().getApiBaseUrl() + requestUrl;
            }
            // A null body is sent as an empty object, and that replacement stays in the field for
            // any later run.
            if (body == null) {
                body = new JSONObject();
            }
            NetResponse response = LuckyCatConfigManager.getInstance()
                    .post(20480, requestUrl, body);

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
            // When "data" is absent the callback reports 90002, like the GET request.
            if (object != null) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(object);
                        }
                    }
                });
            } else {
                // The shared handler targets the same main Looper as the new Handler above, so
                // delivery is the same in both branches.
                handler.post(new Runnable() {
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
