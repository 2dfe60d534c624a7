/*
 * Posts {"task_key": taskKey} to the task info URL and reports the response's "rit" number to an
 * ITaskInfoCallback on the main thread, as a decimal string. A missing data object and a rit of
 * zero are both treated as no rit and reported as -1 "rit id is empty". Empty content gives 90001
 * "response empty", a failed ResponseChecker check forwards err_no and err_tips, and any exception
 * gives 90003.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.ITaskInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public class TaskInfoRequest implements Runnable{

    private ITaskInfoCallback callback;
    /**
     * Put into the body as is; a null key leaves task_key out, because JSONObject.put with a null
     * value removes the key.
     */
    private String taskKey;


    public TaskInfoRequest(String taskKey,ITaskInfoCallback callback){
        this.taskKey = taskKey;
        this.callback = callback;
    }

    @Override
    public void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            String url = LuckyCatConfigManager.getInstance().getTaskInfoUrl();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("task_key",taskKey);

            final NetResponse response = LuckyCatConfigManager.getInstance().post(20 * 1024, url, jsonObject);
            if(TextUtils.isEmpty(response.getContent())){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            // This text has a space ("response empty"), while some of the other
                            // requests send "response_empty"; callers that match on text see both
                            // forms.
                            callback.onFailed(90001,"response empty");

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
                            callback.onFailed(code,msg);

                        }
                    }
                });
                return;
            }
            final JSONObject data = json.optJSONObject("data");
            // Uses the same code and text as a zero rit, so the caller cannot tell a missing data
            // object from a missing rit.
            if(data == null){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onFailed(-1,"rit id is empty");
                        }
                    }
                });
                return;
            }

            // optLong returns 0 when rit is absent or not numeric, so those cases fail; for
            // example {"rit":12345} gives onSuccess("12345"), {"rit":"x"} gives -1, and any
            // nonzero value, negative included, passes.
            final long rit = data.optLong("rit");
            if(rit != 0){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onSuccess(Long.toString(rit));
                        }
                    }
                });


            }else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onFailed(-1,"rit id is empty");
                        }
                    }
                });
            }


        } catch (final Throwable e) {
            // Throwable covers JSON errors and failures from the post call alike.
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
