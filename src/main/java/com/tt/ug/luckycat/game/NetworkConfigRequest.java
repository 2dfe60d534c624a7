/*
 * GETs the widget entry URL and passes the response's "data" JSON object directly to an
 * IRequestNetworkCallback on the main thread. Empty content gives 90001, a failed ResponseChecker
 * check forwards err_no and err_tips, a missing data object gives 90002, and any exception gives
 * 90003. Each path posts exactly one callback and then returns.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public class NetworkConfigRequest implements Runnable{

    /**
     * May be null; every posted runnable checks it before calling.
     */
    private IRequestNetworkCallback callback;

    public NetworkConfigRequest(IRequestNetworkCallback callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            String url = LuckyCatConfigManager.getInstance().getWidgetEntryUrl();
            // No query parameters or headers are added, so the configured URL is used as is.
            final NetResponse response = LuckyCatConfigManager.getInstance().get(20 * 1024, url);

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
            // Content that is not a JSON object throws here and is reported as 90003.
            final JSONObject json = new JSONObject(response.getContent());
            if(!ResponseChecker.isSuccess(json)){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Missing err_no or err_tips become 0 and "".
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
            if(data != null){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null){
                            // The parsed data object itself is handed over, not its string form,
                            // so the callback reads fields from the same JSONObject.
                            callback.onSuccess(data);
                        }
                    }
                });
            }else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null){
                            callback.onFailed(90002, "data_empty");
                        }
                    }
                });
            }
        } catch (final Throwable e) {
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

}
