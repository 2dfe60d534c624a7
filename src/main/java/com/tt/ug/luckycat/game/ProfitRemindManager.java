/*
 * Fetches and shows a profit reminder at most once per server-given interval. showProfitRemind
 * returns early while a request is running or before nextRemindTime; otherwise it runs a
 * ProfitRemindRequest on TaskExecutor, stores the next time from the reply in memory and in
 * preferences, and shows a dialog on the current activity.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.model.ProfitRemindModel;
import com.bytedance.ug.sdk.luckycat.api.view.IProfitRemindDialog;
import com.bytedance.ug.sdk.luckycat.utils.SharePrefHelper;

public class ProfitRemindManager {

    /**
     * Seconds since the epoch, first read from DeviceIdManager; it is multiplied by 1000 before
     * being compared with the clock in milliseconds.
     */
    private long nextRemindTime;

    private volatile boolean showing = false;

    private ProfitRemindManager() {
        nextRemindTime = DeviceIdManager.getInstance().getNextRemindTime();
    }

    private static class InstanceHolder {
        private final static ProfitRemindManager instance = new ProfitRemindManager();
    }

    public static ProfitRemindManager getInstance() {
        return InstanceHolder.instance;
    }

    public void showProfitRemind() {
        if (showing) {
            return;
        }

        // Example: a stored 1000 blocks requests until System.currentTimeMillis() reaches 1000000.
        if (System.currentTimeMillis() < nextRemindTime * 1000L) { //还没到下次请求时间
            return;
        }

        // Set before the request and cleared in both callbacks, so a second call while one runs
        // returns at once.
        showing = true;
        TaskExecutor.execute(new ProfitRemindRequest(new ProfitRemindRequest.ProfitRemindCallback() {
            @Override
            public void onSuccess(ProfitRemindModel profitRemindModel) {
                nextRemindTime = profitRemindModel.getNextTs();
                SharePrefHelper.getInstance().setPref("key_next_profit_remind_time", nextRemindTime);
                showing = false;
                showRemind(profitRemindModel);
            }

            @Override
            public void onFailed(int errorCode, String errorTips) {
                showing = false;
            }
        }));
    }

    private void showRemind(ProfitRemindModel model) {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // With no current activity nothing is shown, although the next remind time has already
        // moved forward.
        if (activity == null) {
            return;
        }
        IProfitRemindDialog profitRemindDialog = LuckyCatConfigManager.getInstance().createProfitRemindDialog(activity);
        ProfitRemindDialogHelper helper = new ProfitRemindDialogHelper(activity, model, profitRemindDialog);
        helper.show();
    }

}
