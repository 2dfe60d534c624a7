/*
 * Sends a task key to the common-task endpoint and delivers the outcome to a TaskResultListener on
 * the main thread. run builds the URL from the facade's base URL, posts a JSON body through
 * requestContent on whatever thread calls it, and parses the reply. A non-zero err_no is reported
 * with err_tips, a "data" object goes to onSuccess, and an empty reply, a missing data object or
 * any Throwable is reported as error -1 with an empty message.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

public class CommonTaskRequest implements Runnable {
    private TaskResultListener listener;
    private String taskKey;
    /**
     * taskKey may be null; JSONObject.putOpt then leaves task_key out of the body instead of
     * throwing.
     */
    public CommonTaskRequest(TaskResultListener listener, String mTaskKey) {
        this.listener = listener;
        this.taskKey = mTaskKey;
    }

    @Override
    public void run() {
        // Created before the try so the catch block can also post to the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            // The path is appended without a separator, so the base URL must already end with one.
            StringBuilder urlBuilder = new StringBuilder(GameSdkFacade.getInstance().getApiBaseUrl());
            String url = urlBuilder.append(ApiPaths.COMMON_TASK_PATH).toString();
            JSONObject body = new JSONObject();
            body.putOpt("task_key", taskKey);
            String content = GameSdkFacade.getInstance().requestContent(20 * 1024, url, body);
            if (TextUtils.isEmpty(content)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null check runs inside the posted runnable, so a null listener
                        // silently drops the result.
                        if (listener != null) {
                            listener.onError(-1, "");
                        }
                    }
                });
                return;
            }
            JSONObject jsonRet = new JSONObject(content);
            // optInt returns 0 when err_no is absent, so a reply without that field is treated as
            // success.
            final int errno = jsonRet.optInt("err_no");
            final String errorMsg = jsonRet.optString("err_tips");
            if (errno != 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(errno, errorMsg);
                        }
                    }
                });
                return;
            }
            // optJSONObject gives null both when "data" is missing and when it is not a JSON
            // object.
            JSONObject data = jsonRet.optJSONObject("data");
            // Missing data reports error -1 with an empty message.
            if (data != null) {
                // Success
                final JSONObject doneTaskData = data;
                final Handler successCallbackHandler = new Handler(Looper.getMainLooper());
                successCallbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess(doneTaskData);
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(-1, "");
                        }
                    }
                });
            }
        } catch (Throwable th) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(-1, "");
                    }
                }
            });
        }
    }
}
