/*
 * Posts a JSON body to a task-completion endpoint chosen by a path suffix and returns the reply's
 * "data" object through an IGetRewardCallback on the main thread. The URL is the configured
 * task-done address with path appended directly, and a null body is replaced by an empty object
 * before sending. Outcomes follow the shared scheme: 90001 for an empty body, the server's err_no
 * and err_tips on rejection, 90002 without "data", and 90003 for any Throwable.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public class GetRewardRequest2 implements Runnable {

    private IGetRewardCallback callback;
    /**
     * Appended with no separator, so a base ending in "done/" plus path "sign" gives an address
     * ending in "done/sign".
     */
    private String path;
    private JSONObject params;

    public GetRewardRequest2(String path, JSONObject params, IGetRewardCallback callback) {
        this.path = path;
        this.callback = callback;
        this.params = params;
    }


    @Override
    public void run() {
        final Handler handler = new Handler(Looper.getMainLooper());

        try {

            StringBuilder builder = new StringBuilder(LuckyCatConfigManager.getInstance().getTaskDoneUrl());
            builder.append(path);
            String url = builder.toString();
            // The empty object is stored in the field, so running this Runnable again reuses the
            // same object.
            if (params == null) {
                params = new JSONObject();
            }

            // Unlike GetTaskRewardRequest, nothing is added to the body, and the URL gets no query
            // parameters.
            NetResponse response = LuckyCatConfigManager.getInstance().post(20480, url, params);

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
                            // The data object goes to the caller as parsed, with no reward parsing
                            // or reporting.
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
