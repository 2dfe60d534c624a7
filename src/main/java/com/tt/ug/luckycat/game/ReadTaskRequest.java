/*
 * Reports a finished read to the read-task endpoint and delivers the outcome to a
 * TaskResultListener on the main thread. run sends scene_type through requestContent on the
 * calling thread and parses the reply. A non-zero err_no comes back with err_tips, a "data" object
 * goes to onSuccess, and an empty reply, a missing data object or any Throwable becomes error -1
 * with an empty message.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

public class ReadTaskRequest implements Runnable {
    private TaskResultListener listener;
    private boolean isDoneReadScene;
    /**
     * ReadTaskPendant passes its luckycat flag here, which selects scene_type 1 when true and 2
     * when false.
     */
    public ReadTaskRequest(TaskResultListener listener, boolean mIsDoneReadScene) {
        this.listener = listener;
        this.isDoneReadScene = mIsDoneReadScene;
    }

    @Override
    public void run() {
        // Created outside the try so the catch can post too.
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            StringBuilder urlBuilder = new StringBuilder(GameSdkFacade.getInstance().getApiBaseUrl());
            // Plain concatenation: the base URL must end with a separator before "task/done/read".
            String url = urlBuilder.append(ApiPaths.READ_TASK_PATH).toString();
            JSONObject body = new JSONObject();
            if (isDoneReadScene) {
                body.putOpt("scene_type", 1);
            } else {
                body.putOpt("scene_type", 2);
            }
            String content = GameSdkFacade.getInstance().requestContent(20 * 1024, url, body);
            // Null and empty replies are both treated as failure.
            if (TextUtils.isEmpty(content)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(-1, "");
                        }
                    }
                });
                return;
            }
            JSONObject jsonRet = new JSONObject(content);
            // Missing err_no reads as 0, so such a reply is handled as success.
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
            // Null for an absent or non-object "data", handled by the else branch.
            JSONObject data = jsonRet.optJSONObject("data");
            // Missing data reports error -1 with an empty message.
            if (data != null) {
                // Success
                final JSONObject doneTaskData = data;
                final Handler successCallbackHandler = new Handler(Looper.getMainLooper());
                successCallbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked inside the runnable, so a null listener means the result is
                        // dropped silently.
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
