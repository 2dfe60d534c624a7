/*
 * Sends a typed report to the report URL by posting {"type": type, "extra": extra as a string},
 * and returns the response's "data" object to an IRequestCommonCallback on the main thread.
 * Failures go to onError: 90001 for empty content, err_no and err_tips when ResponseChecker
 * rejects the envelope, and 90003 for any exception. A response with no data object still reaches
 * onSuccess, with an empty JSONObject.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IRequestCommonCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public class TypedExtraRequest implements Runnable{

    private IRequestCommonCallback callback;
    private String type;
    /**
     * Must not be null: run() calls extra.toString(), and a null value would throw and be reported
     * as 90003.
     */
    private JSONObject extra;

    public TypedExtraRequest(String type, @NonNull JSONObject extra, IRequestCommonCallback callback) {
        this.callback = callback;
        this.type = type;
        this.extra = extra;
    }

    @Override
    public void run() {
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            String url = LuckyCatConfigManager.getInstance().getReportUrl();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            // extra is nested as a JSON string rather than an object; for example type "click"
            // with extra {"a":1} sends {"type":"click","extra":"{\"a\":1}"}.
            jsonObject.put("extra", extra.toString());

            final NetResponse response = LuckyCatConfigManager.getInstance().post(20 * 1024, url, jsonObject);
            if(TextUtils.isEmpty(response.getContent())){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            // Uses "response empty" with a space, unlike HttpRequest's
                            // "response_empty".
                            callback.onError(90001,"response empty");
                        }
                    }
                });

                return;
            }
            final JSONObject json = new JSONObject(response.getContent());
            if(!ResponseChecker.isSuccess(json)){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // optInt and optString yield 0 and "" when the envelope lacks these
                        // fields.
                        int code = json.optInt("err_no");
                        String msg = json.optString("err_tips");
                        if(callback != null){
                            callback.onError(code,msg);
                        }
                    }
                });
                return;
            }

            final JSONObject data = json.optJSONObject("data");
            if(data!=null){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null){
                            // Both success branches pass a non-null JSONObject, so onSuccess
                            // receives no null from this class.
                            callback.onSuccess(data);
                        }
                    }
                });
            }else {
                // a missing data object still counts as success
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null){
                            callback.onSuccess(new JSONObject());
                        }
                    }
                });

            }
        } catch (final Throwable e) {
            // Throwable covers JSON errors, a null extra and failures from the post call alike.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(callback != null){
                        callback.onError(90003,e.toString());
                    }
                }
            });

        }

    }
}
