/*
 * Provides the pedometer's notion of now: the device wall clock until a sync has succeeded, then a
 * synced time advanced by the elapsed-since-boot clock. syncServerTime either records the device
 * time at once when no data provider is configured, or submits an InitStatusTask through
 * TaskExecutor whose callback records the received time. Both paths store the time together with
 * SystemClock.elapsedRealtime at that moment, and getCurrentTime adds the time elapsed since then.
 * The single instance is created lazily by the holder class.
 */
package com.tt.ug.luckycat.game;

import android.os.SystemClock;

import com.bytedance.ug.sdk.luckycat.utils.Logger;

public class PedometerClock {


    /**
     * Stays false when the provider request fails, so getCurrentTime keeps returning
     * System.currentTimeMillis.
     */
    private boolean timeSynced;
    private long serverTimeMillis;

    /**
     * elapsedRealtime reading taken when serverTimeMillis was recorded; the base for measuring how
     * much time has passed since.
     */
    private long responseElapsedRealtime;

    private PedometerClock() {
    }

    /**
     * 利用 java 的类加载机制保证单例，只有 getInstance 才会加载 InstanceHolder
     */
    static class InstanceHolder {
        private InstanceHolder() {
        }

        private static PedometerClock INSTANCE = new PedometerClock();
    }

    public static PedometerClock getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public long getCurrentTime() {
        long localTime = System.currentTimeMillis();
        if (!timeSynced) {
            PedometerLog.log("LuckyCatPedometerSystemPedometer", "getLocalTime" + localTime);
            return localTime;
        }
        //现在时间=记录的时间戳+开机到现在的时间-获取到时间戳时距离开机的时间间隔
        long serverTime = serverTimeMillis + (SystemClock.elapsedRealtime() - responseElapsedRealtime);
        PedometerLog.log("LuckyCatPedometerSystemPedometer", "getServerTime" + serverTime);
        return serverTime;
    }

    public long getServerTimeMillis() {
        return serverTimeMillis;
    }

    public long getResponseElapsedRealtime() {
        return responseElapsedRealtime;
    }


    public void syncServerTime(TimeSyncCallback callback) {
        PedometerLog.log("LuckyCatPedometerSystemPedometer", "init_start_modify_time_call");
        Logger.d("LuckyCatPedometerSystemPedometer", "init_start_modify_time_call");
        if (!PedometerSettings.getInstance().hasDataProvider()) {
            //  没有数据提供方时使用手机时间
            serverTimeMillis = System.currentTimeMillis();
            PedometerLog.log("Pedometer: ", "current time:" + serverTimeMillis);
            Logger.d("Pedometer: ", "current time:" + serverTimeMillis);
            responseElapsedRealtime = android.os.SystemClock.elapsedRealtime();
            PedometerLog.log("Pedometer: ", "mResponseTimeStamp time:" + responseElapsedRealtime);
            Logger.d("Pedometer: ", "mResponseTimeStamp time:" + responseElapsedRealtime);
            timeSynced = true;
            if (callback != null) {
                callback.onSyncSuccess();
            }
            return;
        }
        // The time is stored from the task's callback rather than here, so whether timeSynced is
        // true when this method returns depends on when TaskExecutor runs the task.
        TaskExecutor.execute(new InitStatusTask(new InitStatusTask.Callback() {
            @Override
            public void onTimeReceived(long serverTime) {
                PedometerLog.log("LuckyCatPedometerSystemPedometer", "init_start_modify_time_inner_success");
                Logger.d("LuckyCatPedometerSystemPedometer", "init_start_modify_time_inner_success");
                PedometerLog.log("Pedometer: ", "current time:" + serverTime);
                Logger.d("Pedometer: ", "current time:" + serverTime);
                timeSynced = true;
                serverTimeMillis = serverTime;
                responseElapsedRealtime = android.os.SystemClock.elapsedRealtime();
                PedometerLog.log("Pedometer: ", "mResponseTimeStamp time:" + responseElapsedRealtime);
                Logger.d("Pedometer: ", "mResponseTimeStamp time:" + responseElapsedRealtime);
                if (callback != null) {
                    callback.onSyncSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                PedometerLog.log("LuckyCatPedometerSystemPedometer", "init_start_modify_time_inner_failed");
                Logger.d("LuckyCatPedometerSystemPedometer", "init_start_modify_time_inner_failed");
                //调用失败时，会使用本地的时间，同样有效
                if (callback != null) {
                    callback.onSyncSuccess();
                }
            }
        }));
    }
}
