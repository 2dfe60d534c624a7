/*
 * Tracks three startup tasks, the system pedometer, the brand pedometer and the main process, as
 * flags that only ever go from false to true, and runs one registered callback when initialization
 * ends. markTaskFinished sets the flag named by its key and fires the callback once all three are
 * set. onSdkInitialized and onPermissionDenied fire it without looking at the flags. Firing clears
 * the callback, so each setFinishCallback yields at most one notification.
 */
package com.tt.ug.luckycat.game;

import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.utils.Logger;

public class InitStateManager {

    public static final String TAG = "InitStateManager";

    private InitStateManager() {
    }

    private static final InitStateManager INSTANCE = new InitStateManager();

    public static InitStateManager getInstance() {
        return INSTANCE;
    }

    public static final String SYSTEM_PEDOMETER_KEY = "system_pedometer";
    public static final String BRAND_PEDOMETER_KEY = "brand_pedometer";
    public static final String MAIN_PROCESS_KEY = "main_process";

    private volatile boolean systemPedometerReady;
    private volatile boolean brandPedometerReady;
    private volatile boolean mainProcessReady;
    private InitFinishCallback finishCallback;

    public void setFinishCallback(InitFinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    public void markTaskFinished(String taskName) {
        if (TextUtils.isEmpty(taskName)) {
            return;
        }
        // An unknown key sets no flag but is still logged and still triggers the all-finished
        // check.
        switch (taskName) {
            case SYSTEM_PEDOMETER_KEY:
                systemPedometerReady = true;
                break;
            case BRAND_PEDOMETER_KEY:
                brandPedometerReady = true;
                break;
            case MAIN_PROCESS_KEY:
                mainProcessReady = true;
                break;
        }
        Logger.d(TAG, "onInitTaskFinish: " + taskName);
        if (allTasksFinished()) {
            notifyInitFinished();
        }
    }

    private boolean allTasksFinished() {
        // Also backs isInitialized, so every gated pedometer call waits until the third flag is
        // set.
        boolean finished = systemPedometerReady && brandPedometerReady && mainProcessReady;
        Logger.d(TAG, "allInitTaskFinish: " + finished);
        return finished;
    }

    public boolean isInitialized() {
        return allTasksFinished();
    }

    public void onSdkInitialized() {
        Logger.d(TAG, "onSDKHasInit");
        notifyInitFinished();
    }

    public void onPermissionDenied() {
        Logger.d(TAG, "onPermissionDenied");
        notifyInitFinished();
    }

    private void notifyInitFinished() {
        Logger.d(TAG, "notifyInitFinish");
        if (finishCallback != null) {
            finishCallback.onInitFinished();
            // Cleared after firing, so a later markTaskFinished call with all flags already set
            // does not notify a second time.
            finishCallback = null;
            Logger.d(TAG, "notifyInitFinish success");
        }
    }
}
