/*
 * Requests a red packet popup and shows it on the current activity, with at most one request
 * running and at most one request started per minute. A request that fails, or whose popup finds
 * no activity, still counts toward that minute.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.model.RedPacketPopUpInfo;
import com.bytedance.ug.sdk.luckycat.api.view.IPopUpInfoDialog;

/**
 * 红包弹窗管理类
 */
public class RedPacketPopUpManager {

    /**
     * Milliseconds at the last request start; the initial 0 lets the first call through.
     */
    private long lastShowTime = 0L;

    private volatile boolean showing = false;

    private RedPacketPopUpManager() {
    }

    private static class InstanceHolder {
        public static final RedPacketPopUpManager instance = new RedPacketPopUpManager();
    }

    public static RedPacketPopUpManager getInstance() {
        return InstanceHolder.instance;
    }

    public void showRedPacketPopUp() {
        if (showing) {
            return;
        }
        // Example: a call 30 s after the last start returns here, while one 60 s or more after it
        // goes on.
        if (System.currentTimeMillis() - lastShowTime < 60 * 1000) {
            return;
        }
        // Recorded when the request starts, not when a popup appears, so a failed request still
        // blocks calls for the next minute.
        lastShowTime = System.currentTimeMillis();

        showing = true;
        TaskExecutor.execute(new RedPacketRequest(new RedPacketRequest.RedPacketPopUpCallback() {
            @Override
            public void onSuccess(RedPacketPopUpInfo redPacketModel) {
                showing = false;
                showPopUp(redPacketModel);
            }

            @Override
            public void onFailed(int errorCode, String errorTips) {
                showing = false;
            }
        }));
    }

    private void showPopUp(RedPacketPopUpInfo redPacketModel) {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // With no current activity the fetched popup is dropped.
        if (activity == null) {
            return;
        }
        IPopUpInfoDialog redPacketDialog = LuckyCatConfigManager.getInstance().createPopUpInfoDialog(activity);
        RedPacketDialogHelper helper = new RedPacketDialogHelper(activity, redPacketModel, redPacketDialog);
        helper.show();
    }

}
