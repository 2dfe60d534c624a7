/*
 * Asks the server whether a notice alert should be shown and turns the reply into one of two
 * callback calls on the main thread. When the reply's "data" has a true "alert" flag, the callback
 * gets the day count and message through onNoticeDestroyInfo. Every other outcome becomes
 * onDismiss: empty bodies, server errors, missing data, a false flag and thrown exceptions. The
 * codes 90001, 90002, 90003 and the server's err_no are only written to the debug log and are
 * never passed to the callback, so the callback sees a failure and a false alert alike.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IGetNoticeInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;
import com.bytedance.ug.sdk.luckycat.utils.Logger;

import org.json.JSONObject;

public class GetNoticeInfoRequest implements Runnable {

    private static final String TAG = "GetNoticeInfoRequest";
    /**
     * May be null, in which case each posted task does nothing, including its log line.
     */
    private IGetNoticeInfoCallback callback;

    public GetNoticeInfoRequest(IGetNoticeInfoCallback callback) {
        this.callback = callback;
    }


    @Override
    public void run() {
        // Kept outside the try so the catch block can also reach the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        try {

            String url = LuckyCatConfigManager.getInstance().getWalletDestroyAlertUrl();
            StringBuilder stringBuilder = new StringBuilder(url);
            NetResponse response = LuckyCatConfigManager.getInstance().get(20480, stringBuilder.toString());

            if (TextUtils.isEmpty(response.getContent())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // The code and text are joined with no separator, so the log reads
                            // "90001response empty".
                            Logger.d(TAG,"90001" + "response empty");
                            callback.onDismiss();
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
                            // onDismiss runs before the log line, so if the callback throws, the
                            // error is not logged.
                            callback.onDismiss();
                            Logger.d(TAG,code + message);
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
                            // optBoolean yields false when "alert" is absent, so a reply without
                            // the flag dismisses.
                            boolean isAlertOpen = object.optBoolean("alert");
                            if (isAlertOpen) {
                                // optInt defaults to 0 and optString to "" when day or message is
                                // absent, and these defaults are passed on unchanged.
                                int day = object.optInt("day");
                                String message = object.optString("message");
                                callback.onNoticeDestroyInfo(day, message);
                                Logger.d(TAG,"onNoticeDestroyInfo success" + day + message);
                            } else {
                                callback.onDismiss();
                                Logger.d(TAG,"alert is false");
                            }
                        }
                    }
                });
            } else {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onDismiss();
                            Logger.d(TAG,"90002" + "data empty");
                        }
                    }
                });
            }
        } catch (final Throwable e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDismiss();
                        Logger.d(TAG,90003 + e.toString());
                    }
                }
            });
        }
    }
}
