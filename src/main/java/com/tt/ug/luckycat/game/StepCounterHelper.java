package com.tt.ug.luckycat.game;

import android.content.Context;

/**
 * Static entry point that forwards each call to the PedometerManager singleton, so its rules apply
 * unchanged: init must come first, and until initialization completes getStepCount and
 * getLegacyStepCount return -1, isSupported returns false and the monitor calls do nothing.
 */
public class StepCounterHelper {

    public static void init(Context context, PedometerConfig config) {
        PedometerManager.getInstance().init(context, config);
    }

    public static boolean isSupported() {
        return PedometerManager.getInstance().isSupported();
    }

    public static boolean isInitialized() {
        return PedometerManager.getInstance().isInitialized();
    }

    public static int getStepCount() {
        return PedometerManager.getInstance().getStepCount();
    }

    public static void startMonitor(StepListener listener) {
        PedometerManager.getInstance().startMonitor(listener);
    }

    public static void stopMonitor() {
        PedometerManager.getInstance().stopMonitor();
    }

    @Deprecated
    public static int getLegacyStepCount() {
        return PedometerManager.getInstance().getLegacyStepCount();
    }
}
