/*
 * Polls the device id on the main looper and hands it to the one listener that is waiting.
 * setListener replaces the listener and restarts the check, and checkDeviceId re-posts itself
 * until the id is non-empty.
 */
package com.tt.ug.luckycat.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Waits for the host's device id: it is checked every second on the main thread until it is set,
 * then handed to the listener once.
 */
public class ConfigUpdateManager {

    private static final long CHECK_INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private ConfigUpdateListener listener;

    public interface ConfigUpdateListener {
        void onUpdate(String deviceId);
    }

    private ConfigUpdateManager() {
    }

    private static class InstanceHolder {
        private static final ConfigUpdateManager instance = new ConfigUpdateManager();
    }

    public static ConfigUpdateManager getInstance() {
        return InstanceHolder.instance;
    }

    public void setListener(ConfigUpdateListener listener) {
        this.listener = listener;
        // Removing the pending check first keeps a single polling chain when setListener is called
        // again before the id arrives.
        handler.removeCallbacks(checkDeviceId);
        handler.post(checkDeviceId);
    }

    private final Runnable checkDeviceId = new Runnable() {
        @Override
        public void run() {
            String deviceId = LuckyCatConfigManager.getInstance().getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                handler.postDelayed(this, CHECK_INTERVAL_MS);
                return;
            }
            ConfigUpdateListener current = listener;
            // The listener is cleared before it runs, so it is told only once; polling stays
            // stopped until setListener posts the check again.
            listener = null;
            if (current != null) {
                current.onUpdate(deviceId);
            }
        }
    };
}
