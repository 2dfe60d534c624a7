/*
 * Loads the user's profile with a GET and delivers it as a UserInfoModel through an
 * IGetUserInfoCallback on the main thread. Unlike the other requests, it converts the "data"
 * object with UserInfoModel.extract before posting, on the thread running run(). Outcomes are
 * 90001 for an empty body, the server's err_no and err_tips on rejection, 90002 without "data",
 * and 90003 for any Throwable, including one thrown by extract.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IGetUserInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;
import com.bytedance.ug.sdk.luckycat.api.model.UserInfoModel;

import org.json.JSONObject;

public class GetUserInfoRequest implements Runnable {

    /**
     * May be null; each posted task checks it first, so a null callback makes the request silent.
     */
    private IGetUserInfoCallback callback;

    public GetUserInfoRequest(IGetUserInfoCallback callback) {
        this.callback = callback;
    }


    @Override
    public void run() {
        final Handler handler = new Handler(Looper.getMainLooper());

        try {

            String url = LuckyCatConfigManager.getInstance().getUserInfoUrl();
            StringBuilder stringBuilder = new StringBuilder(url);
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
            JSONObject object = json.optJSONObject("data");
            if (object != null) {
                // Converting here keeps extraction inside the try, so a Throwable from it becomes
                // 90003 instead of escaping on the main thread.
                final UserInfoModel userInfo = UserInfoModel.extract(object);
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(userInfo);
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
