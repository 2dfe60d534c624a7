/*
 * Implemented by the host so the SDK can start a rewarded video from an activity, or load one with
 * a plain context. Both report through IRewardVideoAdCallback, and extraUserData supplies extra
 * string pairs.
 */
package com.bytedance.ug.sdk.luckycat.api.depend;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * The host's rewarded video ads.
 */
public interface ILuckyCatADConfig {
    /**
     * The activity is held through a WeakReference, so it may already be gone when the ad starts.
     */
    void startExcitingVideoAdV2(WeakReference<Activity> activityRef, String rit, JSONObject extraParams,
                                IRewardVideoAdCallback callback);

    void loadExcitingVideoAd(Context context, String rit, JSONObject extraParams, IRewardVideoAdCallback callback);

    Map<String, String> extraUserData();
}
