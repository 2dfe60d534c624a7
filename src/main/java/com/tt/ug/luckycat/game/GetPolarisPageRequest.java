/*
 * Fetches task-list data for an optional page with a GET and hands the reply's "data" object to an
 * IRequestNetworkCallback on the main thread. run() builds the URL from the configured task-list
 * address and follows the same outcome scheme as the other requests. That means 90001 for an empty
 * body, the server's err_no and err_tips on rejection, 90002 without "data", and 90003 for any
 * Throwable. Only the raw "data" JSONObject is returned, and its contents are left to the caller.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public class GetPolarisPageRequest implements Runnable{

    private IRequestNetworkCallback callback;
    /**
     * May be null or empty, in which case no page parameter is added to the URL.
     */
    private String page;

    public GetPolarisPageRequest(String page, IRequestNetworkCallback callback) {
        this.page = page;
        this.callback = callback;
    }


    @Override
    public void run() {
        final Handler handler = new Handler(Looper.getMainLooper());

        try {

            String url = LuckyCatConfigManager.getInstance().getTaskListUrl();
            StringBuilder stringBuilder = new StringBuilder(url);
            if (!TextUtils.isEmpty(page)) {
                // The task list URL has no query string, so polaris_page starts it with "?".
                stringBuilder.append("?polaris_page=");
                // The page is appended as given, so page "home" produces the task-list URL
                // followed by "?polaris_page=home".
                stringBuilder.append(page);
            }
            // A null response surfaces as 90003 through the catch, because getContent then throws.
            NetResponse response = LuckyCatConfigManager.getInstance().get(20480, stringBuilder.toString());

            if (TextUtils.isEmpty(response.getContent())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(90001, "response empty");
                        }
                    }
                });
                return;
            }
            JSONObject json = new JSONObject(response.getContent());
            // err_no and err_tips are read later, on the main thread, from the json captured here.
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
                            // The callback receives the JSONObject parsed from this response, not
                            // a copy.
                            callback.onSuccess(object);
                        }
                    }
                });
            } else {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(90002, "data empty");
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
