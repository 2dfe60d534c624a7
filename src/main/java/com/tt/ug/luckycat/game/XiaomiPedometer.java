/*
 * Reads steps from a content provider on each request instead of keeping a count, and isAvailable
 * and getLegacyStepCount both rest on that same query. init only stores the application context
 * and marks the brand pedometer's init task finished. It must run first, because with a null
 * context the count is -1 and listener registration is ignored. registerListener keeps one
 * ContentObserver, which re-queries on each provider change, and stop removes it.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.luckycat.utils.Logger;

import java.util.Calendar;

/**
 * Today's steps from MIUI's step provider, which keeps each walk as a row with _begin_time,
 * _end_time, _mode and _steps. It needs no runtime permission. Where the provider is missing or
 * cannot be read, the count is -1.
 */
public class XiaomiPedometer implements StepSensor {
    private static final String TAG = "LuckyCatPedometerXiaomiPedometer";
    private static final Uri STEPS_URI = Uri.parse("content://com.miui.providers.steps/item");

    private Context appContext;
    private ContentObserver observer;

    private XiaomiPedometer() {
    }

    static class InstanceHolder {
        private InstanceHolder() {
        }

        private static final XiaomiPedometer INSTANCE = new XiaomiPedometer();
    }

    public static XiaomiPedometer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void init(Context context) {
        appContext = context.getApplicationContext();
        Logger.d(TAG, "init");
        InitStateManager.getInstance().markTaskFinished(InitStateManager.BRAND_PEDOMETER_KEY);
    }

    @Override
    public boolean isAvailable() {
        // Each call runs a full provider query, so availability reflects the provider now rather
        // than a remembered state.
        return getStepCount() >= 0;
    }

    /**
     * Sum of the steps of the rows that began today, by PedometerClock.
     */
    @Override
    public int getStepCount() {
        if (appContext == null) {
            return -1;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(PedometerClock.getInstance().getCurrentTime());
        // Midnight of the day PedometerClock reports, in the device's time zone: rows begun before
        // it are left out, even a walk that ran past midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Cursor cursor = null;
        try {
            cursor = appContext.getContentResolver().query(STEPS_URI, new String[]{"_steps"},
                    "_begin_time >= ?", new String[]{String.valueOf(calendar.getTimeInMillis())}, null);
            // ContentResolver answers null when no provider serves the URI, which counts as
            // unavailable rather than as zero steps.
            if (cursor == null) {
                return -1;
            }
            int steps = 0;
            // With no rows since midnight the sum stays 0, a valid count that still makes
            // isAvailable true.
            while (cursor.moveToNext()) {
                steps += cursor.getInt(0);
            }
            return steps;
        } catch (Exception e) {
            PedometerLog.log(TAG, "read steps failed: " + e);
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void registerListener(final StepListener listener) {
        if (appContext == null || listener == null) {
            return;
        }
        // Any earlier observer is removed first, so only the latest listener is called.
        stop();
        // Changes are delivered on the main looper, and each one re-runs the whole query, so the
        // listener gets today's total rather than a difference.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                listener.onStepCount(getStepCount());
            }
        };
        try {
            // The true flag also reports changes to URIs below the item path.
            appContext.getContentResolver().registerContentObserver(STEPS_URI, true, observer);
        } catch (Exception e) {
            // No such provider on this system.
            observer = null;
            PedometerLog.log(TAG, "observe steps failed: " + e);
        }
    }

    @Override
    public void stop() {
        if (observer != null) {
            // observer is only ever set after appContext, so appContext is non-null here.
            appContext.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    @Override
    public int getLegacyStepCount() {
        // This source has no separate since-boot total, so the legacy count is today's count.
        return getStepCount();
    }
}
