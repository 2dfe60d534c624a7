package com.tt.ug.luckycat.game;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.bytedance.ug.sdk.luckycat.utils.Logger;

/**
 * Today's steps from the platform's step counter (TYPE_STEP_COUNTER), which counts from boot. The
 * total at the first reading of a day, dated by PedometerClock, becomes that day's base; a total
 * below the last one means a reboot, and the base moves so the steps before it still count.
 */
public class SystemPedometer implements StepSensor, SensorEventListener {
    private static final String TAG = "LuckyCatPedometerSystemPedometer";
    private static final String KEY_STEP_DATE = "key_step_date";
    private static final String KEY_STEP_BASE = "key_step_base";
    private static final String KEY_STEP_LAST = "key_step_last";
    private static final String KEY_SENSOR_IS_SUPPORT = "key_sensor_is_support";

    private Context appContext;
    private SensorManager sensorManager;
    private Sensor stepSensor;
    private boolean listening;
    private volatile StepListener stepListener;

    /**
     * Day of the base, the total at that day's first reading, and the latest total.
     */
    private volatile String baseDate;
    private volatile int baseSteps;
    /**
     * -1 marks that no reading has ever been taken; getStepCount then returns 0.
     */
    private volatile int lastSteps = -1;
    private volatile boolean readingReceived;

    private SystemPedometer() {
    }

    static class InstanceHolder {
        private InstanceHolder() {
        }

        private static final SystemPedometer INSTANCE = new SystemPedometer();
    }

    public static SystemPedometer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Starts reading the sensor and syncs the clock; the system task counts as finished once the
     * sync answers, whether or not it reached the server.
     */
    @Override
    public void init(Context context) {
        appContext = context.getApplicationContext();
        PrefsStore prefs = PrefsStore.getInstance(appContext);
        // Restored so that a process restart keeps today's base instead of starting from the next
        // reading.
        baseDate = prefs.getString(KEY_STEP_DATE, null);
        baseSteps = prefs.getInt(KEY_STEP_BASE, 0);
        lastSteps = prefs.getInt(KEY_STEP_LAST, -1);
        sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        }
        PedometerLog.log(TAG, "init, step counter: " + (stepSensor != null));
        Logger.d(TAG, "init, step counter: " + (stepSensor != null));
        startListening();
        PedometerClock.getInstance().syncServerTime(new TimeSyncCallback() {
            @Override
            public void onSyncSuccess() {
                // Both outcomes finish the task, so init never waits for the network.
                InitStateManager.getInstance().markTaskFinished(InitStateManager.SYSTEM_PEDOMETER_KEY);
            }

            @Override
            public void onSyncFailed() {
                InitStateManager.getInstance().markTaskFinished(InitStateManager.SYSTEM_PEDOMETER_KEY);
            }
        });
    }

    /**
     * True once the sensor has given a reading in this process.
     */
    @Override
    public boolean isAvailable() {
        // False after a process restart until a new reading comes, even though saved counts exist.
        return stepSensor != null && readingReceived;
    }

    /**
     * Today's steps; 0 when nothing was read today, -1 without a step counter.
     */
    @Override
    public int getStepCount() {
        if (stepSensor == null) {
            return -1;
        }
        // The base is reset only in onSensorChanged, so after midnight this returns 0 until the
        // first reading of the new day.
        if (lastSteps < 0 || !today().equals(baseDate)) {
            return 0;
        }
        // E.g. base 1000 and last 1500 give 500; the max keeps the result at 0 or above.
        return Math.max(lastSteps - baseSteps, 0);
    }

    @Override
    public void registerListener(StepListener listener) {
        stepListener = listener;
        startListening();
    }

    @Override
    public void stop() {
        stepListener = null;
        if (listening && sensorManager != null) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    /**
     * The sensor's own total since boot, as last read; -1 before any reading.
     */
    @Override
    public int getLegacyStepCount() {
        return lastSteps;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The sensor reports its total since boot as a float.
        int total = (int) event.values[0];
        String today = today();
        // Steps walked today before this first reading are not counted.
        if (!today.equals(baseDate)) {
            baseDate = today;
            baseSteps = total;
        } else if (total < lastSteps) {
            // The counter restarted at boot: keep the steps counted before it.
            baseSteps -= lastSteps;
        }
        // Example after a reboot: base 1000, last 1500 (500 today); the next total 20 makes the
        // base -500, so the count is 20 + 500 = 520.
        lastSteps = total;
        readingReceived = true;

        // Written on every reading, so the base survives the process being killed.
        PrefsStore prefs = PrefsStore.getInstance(appContext);
        prefs.putString(KEY_STEP_DATE, baseDate);
        prefs.putInt(KEY_STEP_BASE, baseSteps);
        prefs.putInt(KEY_STEP_LAST, lastSteps);
        prefs.putBoolean(KEY_SENSOR_IS_SUPPORT, true);

        // Read once into a local, because stop may clear the field from another thread.
        StepListener listener = stepListener;
        if (listener != null) {
            listener.onStepCount(getStepCount());
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void startListening() {
        // Registers only once, though both init and registerListener call this.
        if (listening || sensorManager == null || stepSensor == null) {
            return;
        }
        // Stays false if registration fails, so a later call tries again.
        listening = sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);
        Logger.d(TAG, "register step counter: " + listening);
    }

    private String today() {
        // Uses PedometerClock's time, which init syncs with the server.
        return TimeUtils.formatDate(PedometerClock.getInstance().getCurrentTime(), TimeUtils.DATE_FORMAT);
    }
}
