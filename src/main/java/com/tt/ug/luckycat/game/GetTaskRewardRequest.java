/*
 * Claims an ad task reward with a POST and reports both the result and the reward amount. The
 * constructor wraps the caller's callback so that every result reaches the caller first and then
 * LuckyCatSdk. A success with a nonzero parsed amount goes to onCpmGet with any biz_extra JSON; a
 * zero amount and every failure go to onCpmError. run() posts task_key, is_sub_rit and the
 * caller's params to the task-done URL with "ad" appended and any query parameters added. It posts
 * every outcome to the main thread, where the wrapper runs.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;
import com.bytedance.ug.sdk.luckycat.utils.UrlUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTaskRewardRequest implements Runnable {

    private String taskKey;
    private JSONObject params;
    /**
     * Always the wrapper built in the constructor, never null, so the null checks in run() always
     * pass.
     */
    private IGetRewardCallback callback;
    /**
     * When true, a success reaches the caller but is not reported to LuckyCatSdk; failures are
     * reported either way.
     */
    private boolean isSubRit;
    private Map<String, String> queryParams;

    public GetTaskRewardRequest(String taskKey, JSONObject params, boolean isSubRit,
                                Map<String, String> queryParams, final IGetRewardCallback callback) {
        this.taskKey = taskKey;
        this.params = params;
        this.isSubRit = isSubRit;
        this.queryParams = queryParams;

        // The caller's callback is called without a null check, so it must not be null, or the
        // wrapper throws on the main thread, outside run()'s catch.
        this.callback = new IGetRewardCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(data);
                if (GetTaskRewardRequest.this.isSubRit) {// sub rit rewards are not reported
                    return;
                }
                // A nonzero amount triggers onCpmGet. Zero goes to onCpmError as 90002, even
                // though the caller has already had onSuccess.
                int rewardAmount = RewardParser.parseReturnValue(data);
                // optString returns "" when biz_extra is absent, leaving jsonLogExtra null. A
                // string that is not a JSON object also leaves it null, through the ignored
                // JSONException.
                String extra = data.optString("biz_extra");
                JSONObject jsonLogExtra = null;
                try {
                    if (!TextUtils.isEmpty(extra)) {
                        jsonLogExtra = new JSONObject(extra);
                    }
                } catch (JSONException e) {
                    //do nothing
                }
                if (rewardAmount != 0) {
                    LuckyCatSdk.getInstance().onCpmGet(rewardAmount, jsonLogExtra);
                } else {
                    LuckyCatSdk.getInstance().onCpmError(90002, "data empty");
                }
            }

            @Override
            public void onFailed(int errCode, String message) {
                // The caller hears of the failure before LuckyCatSdk does, for every code,
                // including the server's err_no.
                callback.onFailed(errCode, message);
                LuckyCatSdk.getInstance().onCpmError(errCode, message);
            }
        };
    }


    @Override
    public void run() {
        final Handler handler = new Handler(Looper.getMainLooper());

        try {

            StringBuilder builder = new StringBuilder(LuckyCatConfigManager.getInstance().getTaskDoneUrl());
            builder.append("ad");
            String url = builder.toString();
            if (queryParams != null) {
                url = UrlUtils.appendParams(url, queryParams);
            }
            // A null params is replaced by a new object; otherwise the caller's own JSONObject is
            // written to below.
            if (params == null) {
                params = new JSONObject();
            }

            // These puts overwrite any task_key or is_sub_rit the caller already placed in params.
            params.put("task_key", taskKey);
            params.put("is_sub_rit", isSubRit);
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
            final JSONObject data = json.optJSONObject("data");
            if (data != null) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(data);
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
