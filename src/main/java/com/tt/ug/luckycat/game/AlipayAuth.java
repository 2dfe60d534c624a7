/*
 * Runs an Alipay SDK authorization and reports the outcome to a ResultCallback2 on the main
 * thread. authenticate first looks up the current top Activity. It then runs AuthTask.authV2
 * through TaskRunner.execute, wraps the returned result map and the callback in a RequestParams,
 * and posts that as a message to a static handler bound to the main looper. The handler parses the
 * map with AuthResultParser and maps it to callback codes: 0 with an AlipayAuthBean on success, -3
 * when the code or user id is missing, and -4 for any other status. isAlipayInstalled and
 * openAlipay are standalone helpers that resolve or launch the app's URI scheme.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.alipay.sdk.app.AuthTask;
import com.bytedance.ug.sdk.luckycat.utils.ActivityStackUtils;
import com.bytedance.ug.sdk.luckycat.utils.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayAuth {

    private static final String TAG = "AliPay";

    private static final ArrayMap<Activity, Boolean> activityFlags = new ArrayMap<>();

    /**
     * Bound to the main looper, so every auth result is parsed and every callback runs on the main
     * thread, whichever thread TaskRunner uses; messages with any other what value are ignored.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == AUTH_REQUEST_WHAT) {
                RequestParams params = (RequestParams) msg.obj;
                AuthResultParser authResultParser = new AuthResultParser(params.getHeaders());
                String resultStatus = authResultParser.getResultStatus();
                String authCode = authResultParser.getResultCode();
                String alipayAuthCode = authResultParser.getAuthCode();
                String authOpenID = authResultParser.getUserId();
                ResultCallback2<AlipayAuthBean> callback = params.getCallback();

                // Both checks compare strings, so a null status or code from the parser falls to
                // the failure branch. For example, status 9000 with code 200 succeeds, while
                // status 9000 with any other code ends with -4.
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authCode, "200")) {
                    Logger.d(TAG, "AlipayAuth success");
                    if(callback != null){
                        // authCode 属于凭证，不打印明文
                        Logger.d(TAG, "AlipayAuth callback, authCode = " + (TextUtils.isEmpty(alipayAuthCode) ? alipayAuthCode : "***") + ", userId = " + authOpenID);
                        // A success status alone is not enough: both the auth code and the user id
                        // must be non-empty, otherwise the callback gets -3 and no bean.
                        if (!TextUtils.isEmpty(alipayAuthCode) && !TextUtils.isEmpty(authOpenID)) {
                            callback.onResult(new AlipayAuthBean(alipayAuthCode, authOpenID), 0, null);
                        } else {
                            callback.onResult(null, -3, "auth code or userid is null");
                        }
                    }else{
                        Logger.d(TAG, "callback is null.");
                    }
                } else {
                    Logger.d(TAG, "AlipayAuth failed, resultStatus = "+resultStatus+", resultCode = "+authCode);
                    if(callback != null) {
                        Logger.d(TAG, "AlipayAuth failed");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("resultStatus", resultStatus);
                            jsonObject.put("resultCode", authCode);
                        } catch (JSONException e) {
                            Logger.d(TAG, "construct auth callback json object error, " + e.getMessage());
                        }
                        // The message embeds the raw status and code, and the result object is
                        // always null on this path.
                        callback.onResult(null, -4, "AlipayAuth failed, resultStatus = "+resultStatus+", resultCode = "+authCode);
                    }else{
                        Logger.d(TAG, "callback is null.");
                    }
                }
            }
        }
    };

    /**
     * Returns true when some activity on the device can handle a VIEW intent for the app's scheme
     * URI; this only queries the package manager and launches nothing.
     */
    public static boolean isAlipayInstalled(Context context){
        Uri alipayUrl = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, alipayUrl);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    public static void openAlipay(Context context){
        Uri alipayUrl = Uri.parse("https://render.alipay.com/p/s/i/?scheme=alipays%3A%2F%2Fplatformapi%2Fstartapp%3F");
        Intent intent = new Intent(Intent.ACTION_VIEW, alipayUrl);
        // NEW_TASK is needed because context may be a non-Activity Context, from which
        // startActivity otherwise throws; if nothing can handle the URI, startActivity throws
        // ActivityNotFoundException to the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void authenticate(final String authInfo, final ResultCallback2<AlipayAuthBean> callback) {
        // A null or empty authInfo fails at once with -1 on the calling thread, before any
        // Activity lookup.
        if (!TextUtils.isEmpty(authInfo)) {
            final Activity activity = ActivityStackUtils.getCurrentActivity();
            // With no current Activity the callback gets -2 synchronously, because AuthTask is
            // built from that Activity.
            if (activity != null) {
                Logger.d(TAG, "currentActivity = " + activity.getClass().getName() + " , instance = " + activity);
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        // authV2 returns the result map only when the auth flow ends, so this
                        // task's thread waits here; the map is then handed to the main-looper
                        // handler instead of calling back from this thread.
                        Map<String, String> result = new AuthTask(activity).authV2(authInfo, true);
                        Message msg = handler.obtainMessage();
                        msg.what = AUTH_REQUEST_WHAT;
                        RequestParams<AlipayAuthBean> headerMap = new RequestParams<>();
                        headerMap.setHeaders(result);
                        headerMap.setCallback(callback);
                        msg.obj = headerMap;
                        handler.sendMessage(msg);
                    }
                });
            } else {
                Logger.d(TAG, "request alipay auth, can not get current top activity.");
                callback.onResult(null, -2, "request sign, can not get current top activity.");
            }
        } else {
            Logger.d(TAG, "request alipay auth, but sign is null");
            callback.onResult(null, -1, "request alipay auth, but sign is null");
        }
    }

    /**
     * The what value shared by authenticate and the handler; the handler ignores every other
     * value.
     */
    private static final int AUTH_REQUEST_WHAT = 0;

}
