/*
 * GETs the mentor notify URL and turns the response's "data" object into a ProfitRemindModel,
 * which it delivers to a ProfitRemindCallback on the main thread. Empty content gives 90001, and a
 * failed ResponseChecker check forwards err_no and err_tips. A missing data object gives 90002 and
 * any exception in run() gives 90003.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;
import com.bytedance.ug.sdk.luckycat.api.model.ProfitRemindModel;

import org.json.JSONObject;

public class ProfitRemindRequest implements Runnable{

    /**
     * May be null; every posted runnable checks it before calling.
     */
    private ProfitRemindCallback callback;

    public ProfitRemindRequest(ProfitRemindCallback callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            String url = LuckyCatConfigManager.getInstance().getMentorNotifyUrl();
            // The URL comes entirely from LuckyCatConfigManager, with no extra parameters or
            // headers.
            final NetResponse response = LuckyCatConfigManager.getInstance().get(20 * 1024, url);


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
            // Content that is not a JSON object throws here and is reported as 90003.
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
                        // Extraction runs inside the posted runnable on the main thread, so an
                        // exception from extract is outside run()'s try and does not become 90003.
                        ProfitRemindModel profitRemindInfo = ProfitRemindModel.extract(data);

                        if(callback!=null){
                            callback.onSuccess(profitRemindInfo);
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
     * Receives the extracted model or a failure code and message, always on the main thread.
     */
    public interface ProfitRemindCallback {
        void onSuccess(ProfitRemindModel model);
        void onFailed(int code, String msg);
    }
}
