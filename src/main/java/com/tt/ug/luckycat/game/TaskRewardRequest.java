/*
 * Posts the caller's params plus task_key to the excitation callback URL and turns the response's
 * "data" object into an ExcitationData for a TaskRewardCallback on the main thread. The rit,
 * custom_reward_type, reward_type and the RewardParser reward are read on the worker thread before
 * the callback is posted. Empty content gives 90001 and a failed ResponseChecker check forwards
 * err_no and err_tips. A missing data object gives -1 "rit id is empty", and any exception gives
 * 90003.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public class TaskRewardRequest implements Runnable{


    private String taskKey;
    private TaskRewardCallback callback;
    /**
     * The caller's object is changed in place: run() writes task_key into it and replaces any
     * task_key already there.
     */
    private JSONObject params;

    public TaskRewardRequest(String taskKey,JSONObject params,TaskRewardCallback callback){
        this.taskKey = taskKey;
        this.callback = callback;
        this.params = params;
    }

    @Override
    public void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            String url = LuckyCatConfigManager.getInstance().getExcitationCallbackUrl();
            // A null params is replaced by a new object stored in the field, so a second run()
            // reuses that object.
            if(params == null){
                params = new JSONObject();
            }
            params.put("task_key",taskKey);

            final NetResponse response = LuckyCatConfigManager.getInstance().post(20 * 1024, url, params);
            if(TextUtils.isEmpty(response.getContent())){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null){
                            // Uses "response empty" with a space, unlike HttpRequest's
                            // "response_empty".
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
                        // Missing err_no or err_tips become 0 and "".
                        int code = json.optInt("err_no");
                        String msg = json.optString("err_tips");
                        if(callback!=null){
                            callback.onFailed(code,msg);
                        }
                    }
                });
                return;
            }
            final JSONObject data = json.optJSONObject("data");

            if(data != null){

                // A missing rit gives 0, which is passed on as "0" rather than rejected, unlike in
                // TaskInfoRequest; custom_reward_type defaults to 1 and reward_type to "".
                final long rit = data.optLong("rit",0);
                final int customRewardType = data.optInt("custom_reward_type", 1);
                final String rewardType = data.optString("reward_type");
                // Parsed before posting and inside the try, so an exception from RewardParser is
                // still reported as 90003.
                final int reward = RewardParser.parseReturnValue(data);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null){
                            callback.onSuccess(new ExcitationData(Long.toString(rit),reward,customRewardType,rewardType));
                        }
                    }
                });

            }else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null){
                            // Only a missing data object reaches this branch.
                            callback.onFailed(-1,"rit id is empty");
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
     * Receives the reward data or a failure code and message, always on the main thread.
     */
    public interface TaskRewardCallback {
         void onSuccess(ExcitationData data);
         void onFailed(int code, String msg);
    }
}
