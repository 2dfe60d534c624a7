/*
 * GETs the popup URL with both key and page set to my_tab, and turns the response's "data" object
 * into a RedPacketPopUpInfo for a RedPacketPopUpCallback on the main thread. Empty content gives
 * 90001, and a failed ResponseChecker check forwards err_no and err_tips. A missing data object
 * gives 90002, and any exception thrown in run() gives 90003.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;
import com.bytedance.ug.sdk.luckycat.api.model.RedPacketPopUpInfo;

import org.json.JSONObject;

public class RedPacketRequest implements Runnable{


    /**
     * May be null; every posted runnable checks it before calling.
     */
    private RedPacketPopUpCallback callback;

    public RedPacketRequest(RedPacketPopUpCallback callback){
        this.callback = callback;
    }
    @Override
    public void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            String url = LuckyCatConfigManager.getInstance().getPopupUrl();
            StringBuilder urlBuilder = new StringBuilder(url);
            // The popup URL has no query part, so the first parameter starts it with '?'.
            urlBuilder.append("?key=my_tab");
            urlBuilder.append("&page=my_tab");
            final NetResponse response = LuckyCatConfigManager.getInstance().get(20 * 1024, urlBuilder.toString());

            // Null or empty content counts as an empty response.
            if(TextUtils.isEmpty(response.getContent())){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onFailed(90001,"response_empty");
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
            if(data!=null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread after run() has returned, so an exception from
                        // extract is not caught and reported as 90003.
                        RedPacketPopUpInfo info = RedPacketPopUpInfo.extract(data);
                        if(callback!=null){
                            callback.onSuccess(info);
                        }
                    }
                });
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
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(callback!=null){
                        callback.onFailed(90003,e.toString());
                    }
                }
            });

        }
    }

    /**
     * Receives the popup info or a failure code and message, always on the main thread.
     */
    public interface RedPacketPopUpCallback{
        void onSuccess(RedPacketPopUpInfo info);
        void onFailed(int code, String msg);
    }
}
