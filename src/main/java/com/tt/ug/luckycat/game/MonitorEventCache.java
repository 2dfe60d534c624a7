/*
 * Holds monitor events back until a device id exists and then forwards them for reporting, all
 * through static state. record() builds a MonitorEvent and either caches it and marks a flush as
 * pending, or sends it at once and then calls flushCache() to drain anything cached earlier.
 * flushCache() sends the cached events in list order and empties the list. send() logs each event
 * when isDebug() is true and passes it to LuckyCatConfigManager.reportMonitorEvent.
 */
package com.tt.ug.luckycat.game;

import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent;
import com.bytedance.ug.sdk.luckycat.utils.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class MonitorEventCache {
    private static String logTag = "luckycat_monitor";
    /**
     * CopyOnWriteArrayList lets record() add events from any thread while flushCache() iterates
     * over a snapshot.
     */
    private static CopyOnWriteArrayList<MonitorEvent> cachedEvents = new CopyOnWriteArrayList<>();
    /**
     * volatile so flushCache() can read it without the lock and return early when nothing has been
     * cached since the last flush.
     */
    private static volatile boolean pendingFlush = false;

    public static void flushCache() {
        // This check runs without the lock; the flag is cleared again under the lock before the
        // list is drained.
        if (!pendingFlush) {
            return;
        }
        Logger.d(logTag, "flushCacheMonitorEvent");
        // The list itself serves as the lock, so a second concurrent flush waits and then finds
        // the list already cleared.
        synchronized (cachedEvents) {
            pendingFlush = false;
            if (cachedEvents.size() <= 0) {
                return;
            }

            Iterator<MonitorEvent> iterator = cachedEvents.iterator();
            if (iterator == null) {
                return;
            }
            while (iterator.hasNext()) {
                MonitorEvent event = iterator.next();
                send(event);
            }

            cachedEvents.clear();
            Logger.d(logTag, "flush cache monitor end");
        }
    }

    public static void record(String service,
                              int status,
                              JSONObject duration,
                              Map<String, String> category,
                              Map<String, Double> metric,
                              JSONObject extra) {
        MonitorEvent event = new MonitorEvent();
        event.setServiceName(service);
        event.setStatus(status);
        event.setCategory(category);
        event.setDuration(duration);
        event.setLogExtra(extra);
        event.setMetric(metric);

        // Events are held back until a device id is available
        if (TextUtils.isEmpty(LuckyCatConfigManager.getInstance().getDeviceId())) {
            Logger.d(logTag, "add cache monitor event");
            cachedEvents.add(event);
            pendingFlush = true;
        } else {
            // With a device id, the new event is sent before any cached ones, so cached events
            // arrive after it, out of record order.
            send(event);
            flushCache();
        }
    }

    private static void send(MonitorEvent event) {
        if (event == null) {
            return;
        }
        logEvent(event);
        LuckyCatConfigManager.getInstance().reportMonitorEvent(event);
    }

    private static void logEvent(MonitorEvent event) {
        try {
            // When isDebug() is false, none of the string building below happens.
            if (!LuckyCatConfigManager.getInstance().isDebug()) {
                return;
            }
            if (event == null) {
                return;
            }
            String service = event.getServiceName();
            int status = event.getStatus();
            JSONObject duration = event.getDuration();
            Map<String, String> category = event.getCategory();
            Map<String, Double> metric = event.getMetric();
            JSONObject extra = event.getLogExtra();
            // Any part that is null prints as "empty" rather than "null".
            String categoryJson = "empty";
            String durationJson = "empty";
            String metricJson = "empty";
            String extraJson = "empty";

            if (category != null) {
                categoryJson = category.toString();
            }
            if (metric != null) {
                metricJson = metric.toString();
            }
            if (duration != null) {
                durationJson = duration.toString();
            }
            if (extra != null) {
                extraJson = extra.toString();
            }

            String did = LuckyCatConfigManager.getInstance().getDeviceId();

            Logger.i("LuckyCatSdkMonitor:" + service, "status: " + status + ", category: " + categoryJson + ", metric: " + metricJson + ", duration: " + durationJson + ", logExtra: " + extraJson + ", did : " + did);
        } catch (Throwable e) {
            Logger.d("PL", e.getMessage(), e);
        }
    }
}
