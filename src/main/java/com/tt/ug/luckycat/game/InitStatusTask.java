/*
 * Makes one blocking request on the thread that runs it and reports one outcome: onTimeReceived
 * with milliseconds, or onError with a code. Each failing step sets its own code, and the final
 * branch picks the outcome by whether serverTime is positive.
 */
package com.tt.ug.luckycat.game;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Fetches the server time for PedometerClock through the host's data provider: a GET of the
 * widget entry under the provider's API base URL, whose data.cur_time is in seconds. Answers on
 * the thread that runs it.
 */
public class InitStatusTask implements Runnable {

    public interface Callback {
        void onTimeReceived(long serverTime);

        void onError(int code, String error);
    }

    private final Callback callback;

    public InitStatusTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        long serverTime = 0;
        int errorCode = 0;
        String errorMsg = null;
        try {
            String url = PedometerSettings.getInstance().getApiBaseUrl() + "widget/entry";
            String content = PedometerSettings.getInstance().getData(20 * 1024, url);
            if (TextUtils.isEmpty(content)) {
                errorCode = 90001;
                errorMsg = "response_empty";
            } else {
                JSONObject json = new JSONObject(content);
                JSONObject data = json.optJSONObject("data");
                // A server-side failure passes the server's err_no and err_tips through. It is
                // checked before data, so its code is kept even when data is missing.
                if (!ResponseChecker.isSuccess(json)) {
                    errorCode = json.optInt("err_no");
                    errorMsg = json.optString("err_tips");
                } else if (data == null || data.optLong("cur_time") <= 0) {
                    errorCode = 90002;
                    errorMsg = "data_empty";
                } else {
                    // Seconds become milliseconds: cur_time 12 gives 12000.
                    serverTime = data.optLong("cur_time") * 1000;
                }
            }
        } catch (Throwable e) {
            // Any throw, such as a network error or a body that is not JSON, becomes 90003 with
            // the exception's text.
            errorCode = 90003;
            errorMsg = e.toString();
        }
        // The request runs even with a null callback; its result is then dropped.
        if (callback == null) {
            return;
        }
        if (serverTime > 0) {
            callback.onTimeReceived(serverTime);
        } else {
            callback.onError(errorCode, errorMsg);
        }
    }
}
