/*
 * Fetches the user's current reward balances with a GET and delivers the outcome through an
 * IGetRewardOneTimeCallback. run() makes the request on whichever thread runs it, then posts every
 * outcome, success or failure, to the main Looper, so the callback always runs on the main thread.
 * Failures come back as 90001 for an empty body, as the server's err_no and err_tips when
 * ResponseChecker rejects the reply, as 90002 when "data" or its reward list is absent, and as
 * 90003 for any Throwable thrown while requesting or parsing. On success the reward list is folded
 * into one CurrentRewardData.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.CurrentRewardData;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardOneTimeCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;
import com.bytedance.ug.sdk.luckycat.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCurrentRewardRequest implements Runnable {

    /**
     * Held for the object's lifetime and may be null; every posted task checks it on the main
     * thread before calling it, so a null callback makes the request silent.
     */
    private IGetRewardOneTimeCallback callback;

    public GetCurrentRewardRequest(IGetRewardOneTimeCallback callback) {
        this.callback = callback;
    }


    @Override
    public void run() {
        // Created before the try so the catch block can post the 90003 failure through the same
        // main-thread handler.
        final Handler handler = new Handler(Looper.getMainLooper());

        try {

            String url = LuckyCatConfigManager.getInstance().getWalletInnerInfoUrl();
            StringBuilder stringBuilder = new StringBuilder(url);
            // If get returns null, the getContent call below throws, and the catch reports it as
            // 90003.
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
            // A body that is not a JSON object makes this constructor throw, which ends as 90003
            // rather than as a server error.
            JSONObject json = new JSONObject(response.getContent());
            if (!ResponseChecker.isSuccess(json)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Read on the main thread from the captured json; optInt yields 0 and
                        // optString "" when the server omits err_no or err_tips.
                        int code = json.optInt("err_no");
                        String message = json.optString("err_tips");
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                    }
                });
                return;
            }
            final JSONObject object = json.optJSONObject("data");
            // optJSONObject returns null when "data" is missing or holds a non-object value, so
            // both cases give 90002.
            if (object != null) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            JSONArray dataArray = object.optJSONArray("reward_data_list");
                            // coin and cash default to 0 while both display values default to -1,
                            // so only the display amounts show whether their type appeared in the
                            // list at all.
                            int coin = 0;
                            int cash = 0;
                            int coin_display = -1;
                            int cash_display = -1;
                            if (dataArray != null) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    // A non-object entry makes rewardUnit null and is skipped, as
                                    // it runs on the main thread, outside the worker's catch.
                                    JSONObject rewardUnit = dataArray.optJSONObject(i);
                                    if (rewardUnit == null) {
                                        continue;
                                    }
                                    // optString gives "" for a missing type and optInt gives 0 for
                                    // a missing or non-numeric amount. Entries of unknown type are
                                    // ignored, and a repeated type keeps its last amount. Example:
                                    // [gold 50, display_rmb 3, gold 70] yields coin 70, cash 0,
                                    // coin_display -1, cash_display 3.
                                    String type = rewardUnit.optString("reward_type");
                                    int amount = rewardUnit.optInt("reward_amount");
                                    if (type.contentEquals("gold")) {
                                        coin = amount;
                                    } else if (type.contentEquals("rmb")) {
                                        cash = amount;
                                    } else if (type.contentEquals("display_gold")) {
                                        coin_display = amount;
                                    } else if (type.contentEquals("display_rmb")) {
                                        cash_display = amount;
                                    }
                                }

                                Logger.d("PL", "GetCurrentRewardRequest coin:" + coin + "cash: " + cash
                                        + "displayGold" + coin_display + "displayRmb" + cash_display);
                                // An empty array still reaches here and succeeds with
                                // CurrentRewardData(0, 0, -1, -1).
                                callback.onSuccess(new CurrentRewardData(coin, cash, coin_display, cash_display));
                            } else {
                                // Only a missing or non-array reward_data_list leads here, even
                                // though "data" itself was present.
                                callback.onFailed(90002, "data_empty");
                            }
                        }
                    }
                });
            } else {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(90002, "data_empty");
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
