/*
 * Coordinates the device step counters: init wires settings and callbacks, creates the system
 * sensor and, on one matching brand, a brand sensor, then picks which one answers step queries.
 * The chosen sensor is kept in activePedometer and read by getStepCount, getLegacyStepCount and
 * isSupported, while monitoring runs through the system sensor. Each step query and monitor call
 * first checks InitStateManager.isInitialized and returns -1, false or nothing until all three
 * startup tasks are marked finished. The single instance is created lazily by its holder class.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.bytedance.ug.sdk.luckycat.utils.Logger;

public class PedometerManager {
    private static final String TAG = "PedometerManager";
    /**
     * API level 29, where ACTIVITY_RECOGNITION became a runtime permission.
     */
    public static final int ANDROID_Q_SDK_INT = 29;

    private StepSensor sensorPedometer;
    private StepSensor brandPedometer;
    /**
     * Sensor that answers queries; selectActivePedometer sets it to the system sensor or the brand
     * one.
     */
    private StepSensor activePedometer;
    private Context appContext;

    private PedometerManager() {
    }

    /**
     * 利用 java 的类加载机制保证单例，只有 getInstance 才会加载 InstanceHolder
     */
    static class InstanceHolder {
        private InstanceHolder() {
        }

        private static final PedometerManager INSTANCE = new PedometerManager();
    }

    public static PedometerManager getInstance() {
        return PedometerManager.InstanceHolder.INSTANCE;
    }

    public void init(final Context context, final PedometerConfig config) {
        // Set before the initialized check, so a repeated init still reaches the new callback
        // through onSdkInitialized; a null config clears any earlier callback.
        InitStateManager.getInstance().setFinishCallback(config == null ? null : config.getInitCallback());
        if (InitStateManager.getInstance().isInitialized()) {
            InitStateManager.getInstance().onSdkInitialized();
            return;
        }

        // Placed after the early return, so an already-initialized manager keeps its sensors and
        // context.
        this.appContext = context.getApplicationContext();
        //将和业务有关的逻辑转交给业务方，传递进来
        PedometerSettings.getInstance().init(context, config);
        // Stops only when the permission is missing and needsPermissionRequest says it matters.
        // The callback still fires through onPermissionDenied, but no sensors exist and
        // isInitialized stays false.
        if (!hasActivityRecognitionPermission(context)) {
            if (needsPermissionRequest(context)) {
                InitStateManager.getInstance().onPermissionDenied();
                return;
            }
        }
        sensorPedometer = SystemPedometer.getInstance();
        sensorPedometer.init(context);

        brandPedometer = createBrandPedometer();
        if (brandPedometer != null) {
            brandPedometer.init(context);
        } else {
            // With no brand sensor its task is marked done at once, so it cannot hold up
            // initialization.
            InitStateManager.getInstance().markTaskFinished(InitStateManager.BRAND_PEDOMETER_KEY);
        }
        // Runs after the brand sensor's init, because the choice reads that sensor's step count.
        selectActivePedometer();

        // Only the brand task (when there is no brand sensor) and the main-process task are marked
        // here; isInitialized also needs SYSTEM_PEDOMETER_KEY marked.
        InitStateManager.getInstance().markTaskFinished(InitStateManager.MAIN_PROCESS_KEY);
        PedometerEvents.reportInit();
        Logger.d(TAG, "init");
    }

    public boolean isInitialized() {
        return InitStateManager.getInstance().isInitialized();
    }


    /**
     * Defaults to the system sensor and switches to the brand sensor only when the switch is on,
     * the brand sensor is the brand-specific class, and its count is below 100000 and either above
     * 0, or 0 without the permission. Examples: -1 or 150000 keep the system sensor; 0 with
     * permission keeps it; 0 without permission, or 5000, picks the brand sensor.
     */
    private void selectActivePedometer() {
        activePedometer = sensorPedometer;
        if (brandPedometer == null) {
            return;
        }

        //开关为 false 时使用系统级计步器
        if (!PedometerSettings.getInstance().isSwitchEnabled()) {
            return;
        }

        if (brandPedometer instanceof XiaomiPedometer) {
            int brandPedometerStepCount = brandPedometer.getStepCount();
            if (brandPedometerStepCount < 0) {
                return;
            }

            if (brandPedometerStepCount == 0 && hasActivityRecognitionPermission(appContext)) {
                return;
            }
            if (brandPedometerStepCount < 100000) {
                activePedometer = brandPedometer;
            }
        }
    }

    //判断小米计步器当日是否被记为不支持
    private boolean isXiaomiUnsupportedToday() {
        // True when the date string stored under the unsupported-date key equals today's date,
        // formatted from PedometerClock's current time and compared ignoring case.
        String unSupportDate = PrefsStore.getInstance(appContext).getString("key_xiaomi_unsupport_date", "");
        String currentDate = TimeUtils.formatDate(PedometerClock.getInstance().getCurrentTime(), TimeUtils.DATE_FORMAT);
        return currentDate.equalsIgnoreCase(unSupportDate);
    }

    /**
     * False with a reported reason before initialization or when no sensor is active; otherwise
     * the active sensor's availability, falling back to a persisted flag (false when absent) if
     * the sensor says no.
     */
    public boolean isSupported() {
        boolean isSupport;
        if (!InitStateManager.getInstance().isInitialized()) {
            isSupport = false;
            PedometerEvents.reportSupportStatus(isSupport, "not_init");
            Logger.d(TAG, "is support: " + isSupport + ", not init");
        } else if (activePedometer == null) {
            PedometerEvents.reportSupportStatus(false, "real_pedometer_null");
            Logger.d(TAG, "is support: false, real_pedometer_null");
            isSupport = false;
        } else {
            isSupport = activePedometer.isAvailable();
            if (!isSupport) {
                //读取持久化缓存的传感器支持状态
                isSupport = PrefsStore.getInstance(appContext).getBoolean("key_sensor_is_support", false);
            }
        }
        return isSupport;
    }


    public int getStepCount() {
        if (!InitStateManager.getInstance().isInitialized()) {
            return -1;
        }
        if (activePedometer == null) {
            return -1;
        }
        return activePedometer.getStepCount();
    }


    public void startMonitor(final StepListener listener) {
        if (!InitStateManager.getInstance().isInitialized()) {
            return;
        }
        if (listener == null) {
            return;
        }
        // Listens on the system sensor even when the brand sensor is active; each system event
        // then triggers a fresh read of the active sensor, so the listener gets the brand count at
        // the system sensor's timing.
        if (sensorPedometer != null) {
            sensorPedometer.registerListener(new StepListener() {
                @Override
                public void onStepCount(int count) {
                    int currentStep = count;
                    if (!(activePedometer instanceof SystemPedometer)) {
                        currentStep = activePedometer.getStepCount();
                    }
                    listener.onStepCount(currentStep);
                    PedometerLog.log("pedometer", "current :" + currentStep);
                    Logger.d("pedometer", "current :" + currentStep);
                }
            });
        }
        // Reported even when no system sensor was created.
        PedometerEvents.reportStartMonitor();
        Logger.d(TAG, "start_monitor_event");
    }

    public void stopMonitor() {
        if (!InitStateManager.getInstance().isInitialized()) {
            return;
        }
        if (sensorPedometer != null) {
            // Only the system sensor is stopped, the one startMonitor registered on.
            sensorPedometer.stop();
        }
        PedometerEvents.reportStopMonitor();
        Logger.d(TAG, "stop_monitor_event");
    }

    public int getLegacyStepCount() {
        if (!InitStateManager.getInstance().isInitialized()) {
            return -1;
        }
        if (activePedometer == null) {
            return -1;
        }
        return activePedometer.getLegacyStepCount();
    }

    private StepSensor createBrandPedometer() {
        // The lower-cased brand is compared with the one brand string handled; every other brand
        // gets no brand sensor.
        switch (Build.BRAND.toLowerCase()) {
            case "xiaomi":
                return XiaomiPedometer.getInstance();
            default:
                return null;
        }
    }

    private boolean hasActivityRecognitionPermission(Context context) {
        if (context == null) {
            return false;
        }
        if (android.os.Build.VERSION.SDK_INT >= ANDROID_Q_SDK_INT) {
            return ContextCompat.checkSelfPermission(context, "android.permission.ACTIVITY_RECOGNITION") == PackageManager.PERMISSION_GRANTED;
        }
        // Below API 29 the permission is not a runtime grant, so it counts as held.
        return true;
    }

    private boolean needsPermissionRequest(Context context) {
        if (context == null || context.getApplicationInfo() == null) {
            return false;
        }
        // On the matching brand with the switch on, this returns false so init goes on to create
        // sensors without the permission.
        if (Build.BRAND.toLowerCase().equals("xiaomi") && PedometerSettings.getInstance().isSwitchEnabled()) {
            return false;
        }
        // Otherwise the permission matters only for apps targeting API 29 or higher.
        return context.getApplicationInfo().targetSdkVersion >= ANDROID_Q_SDK_INT;
    }

}
