package com.tt.ug.luckycat.game;

import com.bytedance.ug.sdk.luckycat.utils.SharePrefHelper;

/**
 * What the SDK keeps for this device, loaded once the device id is known: the time (in seconds)
 * before which no profit reminder is requested again, saved by ProfitRemindManager.
 */
public class DeviceIdManager {

    private long nextRemindTime;

    private DeviceIdManager() {
    }

    private static class InstanceHolder {
        private static final DeviceIdManager instance = new DeviceIdManager();
    }

    /**
     * The holder class is initialised on first call, which makes the instance lazy and created
     * once across threads.
     */
    public static DeviceIdManager getInstance() {
        return InstanceHolder.instance;
    }

    public void init() {
        // Stays 0 until init runs or while nothing was ever saved; any current time is then past
        // it.
        nextRemindTime = SharePrefHelper.getInstance().getPref("key_next_profit_remind_time", 0L);
    }

    public long getNextRemindTime() {
        return nextRemindTime;
    }
}
