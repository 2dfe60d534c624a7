/*
 * Keeps a server-based clock and the latest server payload in a lazily created singleton. init
 * registers a connectivity receiver once and starts the first sync, and nothing syncs before it.
 * requestSync runs a NetworkConfigRequest through TaskExecutor, guarded by a requesting flag so
 * only one is in flight. On success it stores cur_time with the device's elapsed-realtime stamp,
 * saves the payload, refreshes the red dot and schedules the next sync at next_time.
 * getCurrentTimeMillis extrapolates server time from that pair, so later reads follow the server
 * clock even if the device's wall clock changes.
 */
package com.tt.ug.luckycat.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.utils.NetworkUtils;

import java.util.Iterator;
import java.util.Objects;

import org.json.JSONObject;

public class NetworkTimeSync {
    /**
     * 服务器时间
     */
    private volatile long serverTime;
    /**
     * elapsedRealtime at the moment serverTime was stored; the pair lets getCurrentTimeMillis
     * advance with a monotonic clock.
     */
    private volatile long serverElapsedTime;

    /**
     * Set before a request is dispatched and cleared in both callbacks, so requests that overlap
     * are dropped, not queued.
     */
    private volatile boolean requesting = false;

    /**
     * Only requestThrottled reads or writes this; plain requestSync calls do not move the 60 s
     * window.
     */
    private long lastRequestTime;

    /**
     * 单例模式（静态内部类）
     */
    private NetworkTimeSync() {}

    /**
     * The holder class is initialised on the first getInstance call, and Java class initialisation
     * makes that creation happen once.
     */
    static class InstanceHolder{
        private InstanceHolder(){}
        private static NetworkTimeSync instance = new NetworkTimeSync();
    }

    public static NetworkTimeSync getInstance() {
        return InstanceHolder.instance;
    }

    private void registerNetworkReceiver() {
        // Each accepted broadcast must find the network available and come at least 1000 ms after
        // the previous accepted one, so a burst of connectivity changes triggers one sync.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public long lastNetworkChangeTime;

            public void onReceive(Context context, Intent intent) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    long current = System.currentTimeMillis();
                    if (current - lastNetworkChangeTime >= 1000) {
                        lastNetworkChangeTime = current;
                        requestSync("networkChange");
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        LuckyCatConfigManager.getInstance().getContext().registerReceiver(receiver, intentFilter);
    }

    /**
     * 全量数据
     */
    private JSONObject serverPayload = null;
    /**
     * Null until the first successful sync or updatePayload.
     */
    public JSONObject getServerPayload() {
        return serverPayload;
    }

    private boolean initialized = false;
    public void init() {
        // Makes init idempotent, so the receiver is registered once.
        if (initialized) {
            // already running
            return;
        }
        initialized = true;
        registerNetworkReceiver();
        requestSync("init");
    }

    /**
     * Ignored before init; only a payload that differs from the stored one replaces it and
     * refreshes the red dot with source "by_others".
     */
    public void updatePayload(JSONObject payload) {
        if (!initialized) {
            return;
        }
        // 只有服务器数据改变，才触发小红点更新
        if (!isSamePayload(payload, serverPayload)) {
            serverPayload = payload;
            LuckyCatConfigManager.getInstance().updateRedDot("by_others", serverPayload);
        }
    }

    /**
     * Compares one level deep: equal key counts, and every key of the first object present in the
     * second with a value that Objects.equals accepts; any exception counts as different.
     */
    private boolean isSamePayload(JSONObject jsonObject1, JSONObject jsonObject2) {
        if (jsonObject1 == null && jsonObject2 == null) {
            return true;
        }

        if (jsonObject1 == null || jsonObject2 == null) {
            return false;
        }

        if (jsonObject1.length() != jsonObject2.length()){
            return false;
        }

        try {
            for (Iterator it = jsonObject1.keys(); it.hasNext();){
                String key = (String)it.next();
                if(!jsonObject2.has(key) || !Objects.equals(jsonObject2.opt(key), jsonObject1.opt(key))){
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Example: a call at 0 s dispatches and records the time, a call at 45 s returns early, and a
     * call at 61 s dispatches again.
     */
    public void requestThrottled(String source) {
        if (requesting) {
            return;
        }

        long current = System.currentTimeMillis();
        if (current - lastRequestTime < 1000 * 60) {
            return;
        }
        lastRequestTime = current;
        requestSync(source);
    }

    public void requestSync(final String source) {
         if (!initialized) {
             return;
         }

        if (requesting) {
            return;
        }
        // Set before handing off to the executor so a second call made while this one is in flight
        // returns early.
        requesting = true;
        TaskExecutor.execute(new NetworkConfigRequest(new IRequestNetworkCallback(){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                requesting = false;
                // 服务器时间（毫秒）
                serverTime = jsonObject.optLong("cur_time") * 1000;
                if (serverTime == 0) {
                    // 兼容异常场景（本地时间）
                    serverTime = System.currentTimeMillis();
                }
                // elapsedTime 是手机启动到现在的时间（毫秒）
                serverElapsedTime = SystemClock.elapsedRealtime();
                serverPayload = jsonObject;
                LuckyCatConfigManager.getInstance().updateRedDot(source, serverPayload);
                // 定时器
                long next_time = jsonObject.optLong("next_time") * 1000;
                if (next_time > 0) {
                    scheduleCountDown(next_time);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failure only clears the flag; no retry is scheduled here.
                requesting = false;
            }
        }));
    }

    /**
     * time is an absolute timestamp in ms; for example time 1,700,000 with current server time
     * 1,640,000 waits 60,000 ms, and a time already past is skipped.
     */
    private void scheduleCountDown(long time) {
        if (time <= 0 || getCurrentTimeMillis() <= 0) {
            return;
        }
        final long delay = time - getCurrentTimeMillis();
        if (delay > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestSync("countDown");
                }
            }, delay);
        }
    }

    /**
     * Example: serverTime 1,000,000 stored at elapsed 5,000 and read at elapsed 8,000 gives
     * 1,003,000; before any sync it returns the device clock.
     */
    public long getCurrentTimeMillis() {
        if (serverTime <= 0) {
            return System.currentTimeMillis();
        }
        return serverTime + (SystemClock.elapsedRealtime() - serverElapsedTime);
    }
}
