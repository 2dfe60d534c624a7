package com.tt.ug.luckycat.game;

/**
 * Notified by PedometerClock.syncServerTime, which calls onSyncSuccess on both its success and
 * error paths.
 */
public interface TimeSyncCallback {

    void onSyncSuccess();

    void onSyncFailed();
}
