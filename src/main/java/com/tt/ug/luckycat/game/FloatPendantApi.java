/*
 * Static entry point that gates every pendant call behind a one-time init and forwards it to the
 * shared controller from FloatPendantManager. init must run first; until then the task methods do
 * nothing, the getters return 0 or false, and createFloatView returns null. Task calls with a null
 * or empty source are dropped before they reach the controller. Creating a float view is also
 * gated by the gold pendant setting.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.pendant.FloatViewClickListener;
import com.bytedance.ug.sdk.luckycat.api.pendant.IFloatPendantView;
import com.bytedance.ug.sdk.luckycat.utils.Logger;

public class FloatPendantApi {
    /**
     * Only init assigns this flag, so it stays set after release and later calls keep forwarding
     * to the controller; volatile makes a change visible to calls on other threads.
     */
    private static volatile boolean initialized = false;

    private static Context appContext = null;

    /**
     * The flag is set last, after both the facade and this class hold the application context.
     */
    public static void init(Context context) {
        GameSdkFacade.getInstance().init(context);
        appContext = context.getApplicationContext();
        initialized = true;
    }

    /**
     * 开始计时
     */
    public static void startTask(String source) {
        // The log call comes before the init check, so calls made too early still show up in the
        // log.
        Logger.d("jdoe_test", "start : " + source);
        if (!initialized) {
            return;
        }
        // TextUtils.isEmpty treats null and an empty string alike, so the call is ignored in both
        // cases.
        if (TextUtils.isEmpty(source)) {
            return;
        }
        FloatPendantController controller = FloatPendantManager.getController();
        if (controller == null) {
            return;
        }
        controller.startTask(source);
    }


    /**
     * 开始计时，time 为剩余完成时间
     */
    public static void startTimedTask(String source, long time) {
        if (!initialized) {
            return;
        }
        if (TextUtils.isEmpty(source)) {
            return;
        }
        FloatPendantController controller = FloatPendantManager.getController();
        if (controller == null) {
            return;
        }
        // time reaches the controller unchanged as its duration argument.
        controller.startTimedTask(source, time);
    }

    /**
     * 停止计时
     */
    public static void stopTask(String source) {
        Logger.d("jdoe_test", "stop : " + source);
        if (!initialized) {
            return;
        }
        if (TextUtils.isEmpty(source)) {
            return;
        }
        FloatPendantController controller = FloatPendantManager.getController();
        if (controller == null) {
            return;
        }
        controller.stopTask(source);
    }

    public static void release() {
        if (!initialized) {
            return;
        }
        FloatPendantController controller = FloatPendantManager.getController();
        if (controller == null) {
            return;
        }
        controller.release();
    }

    /**
     * 获取当前已观看时长，默认 0
     */
    public static int getViewingDuration() {
        if (!initialized) {
            return 0;
        }
        FloatPendantController controller = FloatPendantManager.getController();
        if (controller == null) {
            return 0;
        }
        // Returns whatever the controller reports, and 0 is also the result before init, so a 0
        // alone does not show whether init ran.
        return controller.getViewingDuration();
    }

    /**
     * 获取当前计时任务剩余时长，默认 0
     */
    public static int getRemainingTime() {
        if (!initialized) {
            return 0;
        }
        FloatPendantController controller = FloatPendantManager.getController();
        if (controller == null) {
            return 0;
        }
        return controller.getRemainingTime();
    }

    /**
     * 设置小球的点击事件回调
     */
    public static void setClickListener(FloatViewClickListener floatClick) {
        if (!initialized) {
            return;
        }
        Logger.d("jdoe_test", "setFloatViewClick1");
        FloatPendantController controller = FloatPendantManager.getController();
        if (controller == null) {
            return;
        }
        Logger.d("jdoe_test", "setFloatViewClick2");
        controller.setClickListener(floatClick);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static IFloatPendantView createFloatView(Context context, String page) {
        if (!initialized) {
            return null;
        }
        // The setting is read on every call, so a change applies to views created afterwards.
        if (!SettingsManager.instance.isGoldPendantEnabled()) {
            return null;
        }
        // The page string is wrapped in a PageProvider that returns it each time it is asked.
        return FloatPendantManager.createFloatView(context, page);
    }

    public static boolean isCompleted(){
        if (!initialized) {
            return false;
        }
        FloatPendantController controller = FloatPendantManager.getController();
        if (controller == null) {
            return false;
        }
        return controller.isCompleted();
    }

}
