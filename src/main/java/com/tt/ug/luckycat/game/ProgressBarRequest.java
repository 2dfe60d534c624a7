/*
 * Fetches progress-bar data from the widget endpoint and reports it to a ProgressListener on the
 * main thread. run appends the path to the facade's base URL and calls requestContent without a
 * body on the calling thread, then parses the reply. A non-zero err_no is forwarded with an empty
 * message, a "data" object goes to onSuccess, and an empty reply, a missing data object or any
 * Throwable becomes error -1.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

public class ProgressBarRequest implements Runnable {

    /**
     * May be null; each posted callback checks it before use, so results are then dropped.
     */
    private ProgressListener listener;

    public ProgressBarRequest(ProgressListener mProgressListener) {
        this.listener = mProgressListener;
    }

    @Override
    public void run() {
        // Built before the try so the catch can post the failure as well.
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            StringBuilder urlBuilder = new StringBuilder(GameSdkFacade.getInstance().getApiBaseUrl());
            // The path is appended without a separator, so the base URL must end with one.
            String url = urlBuilder.append(ApiPaths.PROCESS_BAR_PATH).toString();
            String content = GameSdkFacade.getInstance().requestContent(20 * 1024, url);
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
            // A reply with no err_no reads as 0 and takes the success path.
            final int errno = jsonRet.optInt("err_no");
            final String errorMsg = jsonRet.optString("err_tips");
            // Only the code reaches the listener here; the message passed is always empty.
            if (errno != 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(errno, "");
                        }
                    }
                });
                return;
            }
            // Null when "data" is missing or is not a JSON object, which falls to error -1 below.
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

    /**
     * Both methods are called on the main thread by run; onSuccess receives the reply's "data"
     * object, not the whole reply.
     */
    public interface ProgressListener {
        void onSuccess(JSONObject mProgressJson);
        void onError(int errorCode, String errorMsg);
    }

}
