package com.tt.ug.luckycat.game;

import android.util.Log;

/**
 * The pedometer's own log, off until PedometerSettings lowers the level to DEBUG. Lines go to
 * logcat and to the host through the event listener's onError (level, message, tag).
 */
public class PedometerLog {

    private static volatile int level = Log.INFO;

    private PedometerLog() {
    }

    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    public static void log(String tag, String msg) {
        if (level > Log.DEBUG) {
            return;
        }
        Log.d(tag, msg);
        PedometerSettings.getInstance().reportError(Log.DEBUG, msg, tag);
    }
}
