package com.tt.ug.luckycat.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On device shutdown, sends the monitor events still held in memory, which would be lost
 * otherwise.
 */
public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive runs on the main thread and has a short time limit.
        MonitorEventCache.flushCache();
    }
}
