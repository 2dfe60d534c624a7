/*
 * Fetches a fixed set of widget setting keys from the KVS URL with a GET, checks the JSON envelope
 * with ResponseChecker, and hands the "data" object as a string to an InitSettingCallback on the
 * main thread. On success the same string is also stored in shared preferences under
 * "init_settings". Empty content ends in onFailed with 90001, a failed check with the envelope's
 * err_no and err_tips, a missing data object with 90002, and any thrown exception with 90003.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;
import com.bytedance.ug.sdk.luckycat.utils.Logger;
import com.bytedance.ug.sdk.luckycat.utils.SharePrefHelper;

import org.json.JSONObject;

public class InitSettingRequest implements Runnable {


    /**
     * May be null; every posted runnable checks it before calling.
     */
    private InitSettingCallback callback;

    public InitSettingRequest(InitSettingCallback callback){
        this.callback = callback;
    }

    @Override
    public void run() {

        try {
            Logger.d("PL", "InitSettingRequest run");
            // Declared inside the try, so the catch block builds its own main-looper handler.
            final Handler handler = new Handler(Looper.getMainLooper());
            String url = LuckyCatConfigManager.getInstance().getWidgetKvsUrl();

            StringBuilder urlBuilder = new StringBuilder(url);
            // The keys are joined with commas after "?keys=", which starts the query of the widget
            // KVS URL.
            urlBuilder.append("?keys=");
            urlBuilder.append("next_req_interval");
            urlBuilder.append(",");
            urlBuilder.append("req_frequency_control_switch");
            urlBuilder.append(",");
            urlBuilder.append("next_refresh");
            urlBuilder.append(",");
            urlBuilder.append("max_get_inv_code_t");
            urlBuilder.append(",");
            urlBuilder.append("inv_code_patterns");

            // Example: the request URL becomes <kvs
            // url>?keys=next_req_interval,req_frequency_control_switch,next_refresh,max_get_inv_code_t,inv_code_patterns,
            // and no header map is passed.
            final NetResponse response = LuckyCatConfigManager.getInstance().get(20 * 1024, urlBuilder.toString());

            // Null or empty content counts as an empty response; a null response object itself
            // would throw and fall into the catch.
            if(TextUtils.isEmpty(response.getContent())){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null){
                            callback.onFailed(90001,"response_empty");
                        }
                    }
                });
                return;
            }
            // Content that is not a JSON object throws JSONException here and is reported as
            // 90003.
            final JSONObject json = new JSONObject(response.getContent());
            if(!ResponseChecker.isSuccess(json)){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // optInt and optString fall back to 0 and "" when the envelope lacks
                        // err_no or err_tips.
                        int code = json.optInt("err_no");
                        String msg = json.optString("err_tips");
                        if(callback != null){
                            callback.onFailed(code,msg);
                        }
                    }
                });
                return;
            }


            final JSONObject data = json.optJSONObject("data");

            if(data!=null){
                // The callback is only queued here and runs later on the main thread, so it may
                // run before or after the preference write below.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onSuccess(data.toString());
                        }
                    }
                });

                // cache the settings for later use
                SharePrefHelper.getInstance().setPref("init_settings",data.toString());
            }else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null){
                            callback.onFailed(90002,"data_empty");
                        }
                    }
                });
            }
        } catch (final Throwable e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(callback != null){
                        callback.onFailed(90003,e.toString());
                    }
                }
            });

            // Logged in addition to the 90003 report, so the stack trace is kept in the debug log.
            Logger.d("PL", e.getMessage(), e);
        }

    }

    /**
     * Receives either the raw data object serialized as a JSON string, or a failure code and
     * message; both are always delivered on the main thread.
     */
    public interface InitSettingCallback{
        void onSuccess(String setting);
        void onFailed(int code, String msg);
    }
}
