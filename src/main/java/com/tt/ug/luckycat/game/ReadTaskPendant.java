/*
 * Drives a read-task pendant. A java.util.Timer ticks every 50 ms, incrementing elapsedTicks and
 * pushing progress (ticks × 50 / loop interval) to the PendantView. When progress reaches 1, the
 * counter resets, the timer is cancelled and requestAward runs on TaskExecutor. requestAward waits
 * on the latch if an onBegin has no matching onEnd yet, then sends CommonTaskRequest or
 * ReadTaskRequest. Their listener builds an AwardEvent, shows it, adopts next_loop_duration and
 * restarts ticking after the view's done callback unless the task is completed for today. setHost
 * must be called before a loop completes, because the tick reads the host without a null check.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.pendant.model.AwardEvent;
import com.bytedance.ug.sdk.luckycat.api.pendant.model.IncomeInfo;
import com.bytedance.ug.sdk.luckycat.api.service.IWalletService;
import com.bytedance.ug.sdk.luckycat.api.utils.ServiceManager;
import com.bytedance.ug.sdk.luckycat.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadTaskPendant implements TaskListener {
    /**
     * Used until the server sends next_loop_duration: 20,000 ms at 50 ms per tick means 400 ticks
     * per loop.
     */
    private static final long DEFAULT_LOOP_MS = 20 * 1000;
    private static final long TICK_MS = 50;
    /**
     * Starts true; only setCompletedToday clears it, and an award reporting today_completed sets
     * it again.
     */
    private boolean completedToday = true;

    public boolean isCompletedToday() {
        return completedToday;
    }

    public void setCompletedToday(boolean completedToday) {
        this.completedToday = completedToday;
    }

    private TaskHost host;
    /**
     * Replaced rather than reused: cancelTimer nulls it and getTimer builds a new one, since a
     * cancelled java.util.Timer throws IllegalStateException on schedule.
     */
    private volatile Timer timer;
    private volatile TimerTask timerTask;
    private PendantView pendantView;
    // 耗时统计（每 50毫秒加 1）
    private int elapsedTicks = 0;
    // 倒计时间隔
    private volatile long nextLoopMs = 0;
    /**
     * Exists only between onBegin and onEnd; an award request started in that span blocks until
     * onEnd.
     */
    private CountDownLatch awardLatch;

    /**
     * onNotice and onAward hand the view a callback that it must invoke for ticking to resume.
     */
    public interface PendantView {
        void onProgress(float progress);
        void onNotice(int taskCount, OnDoneCallback onDoneCallback);
        void onAward(final AwardEvent awardEvent, OnDoneCallback onDoneCallback);
        void onError(int code, String msg);
    }

    public interface OnDoneCallback {
        void onDone();
    }

    public interface TaskHost {
        Context getContext();
        boolean isFromLuckycat();
        String getEnterFrom();
        String getSceneKey();
    }

    private PendantView fallbackView;
    /**
     * Shows the controller's task count and starts ticking only after the view calls back while
     * the float pendant is showing; with no view or no controller nothing happens.
     */
    private void checkReadTask() {
        if (pendantView == null) {
            return;
        }
        final FloatPendantController controller = FloatPendantManager.getController();
        if (controller == null) {
            return;
        }
        pendantView.onNotice(controller.getTaskCount(), new OnDoneCallback() {
            @Override
            public void onDone() {
                if (controller != null && controller.isFloatShowing()) {
                    getTimer().schedule(createTimerTask(),0, TICK_MS);
                    updateProgress(pendantView);
                }
            }
        });
    }

    public void cancelTimer() {
        // Locks on the class, shared with start, so the lock is shared across all instances;
        // pending ticks are dropped but elapsedTicks is kept.
        synchronized (ReadTaskPendant.class) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * needDoToast carries the enter-from value and must be non-null; it matches only the decimal
     * text of the four codes, such as "1011", and only when fromLuckycat is true.
     */
    private boolean isReadTaskScene(String needDoToast, boolean fromLuckycat) {
        return (needDoToast.contentEquals(String.valueOf(RewardCode.SCENE_1012))
                || needDoToast.contentEquals(String.valueOf(RewardCode.SCENE_1011))
                || needDoToast.contentEquals(String.valueOf(RewardCode.SCENE_1021))
                || needDoToast.contentEquals(String.valueOf(RewardCode.SCENE_1022)))
                && fromLuckycat;
    }

    public void start(PendantView pendantView) {
        synchronized (ReadTaskPendant.class) {
            // Cancelling first leaves a single Timer for this pendant; the new task fires
            // immediately (delay 0), and updateProgress shows the current value at once.
            cancelTimer();
            this.pendantView = pendantView;
            getTimer().schedule(createTimerTask(),0, TICK_MS);
            updateProgress(pendantView);
        }
    }

    private float updateProgress(PendantView pendantView) {
        float progress = 0;
        if (pendantView != null) {
            // Example: 150 ticks × 50 ms = 7,500 ms over 20,000 gives 0.375. The value is not
            // capped, so if the interval shrinks mid-loop the next tick can exceed 1, which still
            // ends the loop.
            progress = (float) ((1.0 * (elapsedTicks * TICK_MS)) / getLoopIntervalMs());
            this.pendantView.onProgress(progress);
        }
        return progress;
    }

    private long getLoopIntervalMs() {
        return nextLoopMs > 0 ? nextLoopMs : DEFAULT_LOOP_MS;
    }

    public void setNextLoopMs(long nextLoopMs) {
        this.nextLoopMs = nextLoopMs;
    }

    private Timer getTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        return timer;
    }

    private TimerTask createTimerTask() {
        // Each tick increments first, then checks; on completion cancelTimer is called from the
        // timer thread itself, which lets the running task finish and stops later ticks.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                elapsedTicks ++;
                if (updateProgress(pendantView) >= 1) {
                    elapsedTicks = 0;
                    cancelTimer();
                    // start new task
                    FloatPendantController controller = FloatPendantManager.getController();
                    if (controller != null && controller.isFloatShowing()) {
                        // host.getEnterFrom() is dereferenced here, so a host must have been set
                        // before any loop completes.
                        requestAward(host.getEnterFrom());
                    } else {
                        requestAward(host.getEnterFrom());
                    }
                }
            }
        };
        return timerTask;
    }

    public void setHost(TaskHost host) {
        this.host = host;
    }

    @Override
    public void onBegin() {
        // Only created when absent, so repeated onBegin calls share one latch that a single onEnd
        // releases.
        if (awardLatch == null) {
            awardLatch = new CountDownLatch(1);
        }
    }

    @Override
    public void onEnd() {
        // AccountBindingManager.addListener sends onEnd without an onBegin when no check is open.
        if (awardLatch != null) {
            // Clearing the field after releasing it lets the next onBegin create a new latch.
            awardLatch.countDown();
            awardLatch = null;
        }
    }

    private void requestAward(final String enterFrom) {
        // Runs on the executor so that waiting on the latch and the request itself keep the timer
        // thread free.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (awardLatch != null) {
                    try {
                        // Interruption is swallowed and the request proceeds anyway.
                        awardLatch.await();
                    } catch (Throwable throwable) {}
                }

                boolean isFromLuckycat = false;
                if (host != null) {
                    isFromLuckycat = host.isFromLuckycat();
                    Logger.i("getAward", "isFromLuckycat: "+ isFromLuckycat);
                }
                final boolean fromLuckycat = isFromLuckycat;
                TaskResultListener listener = new TaskResultListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Called on the main thread, because the request classes post their
                        // results through the main looper.
                        if (jsonObject != null) {
                            // A reply with this reward_no and non-empty reward_tips is sent to
                            // onError with those values; no award is shown and nothing here
                            // restarts the timer.
                            if (jsonObject.optInt("reward_no") == 10009
                                    && !TextUtils.isEmpty(jsonObject.optString("reward_tips"))) {
                                onError(jsonObject.optInt("reward_no"), jsonObject.optString("reward_tips"));
                                return;
                            }
                            final int rewardAmount = jsonObject.optInt("reward_amount");
                            final int cashAmount = jsonObject.optInt("cash_amount");
                            final boolean todayCompleted = jsonObject.optBoolean("today_completed");
                            final boolean isNewbie = jsonObject.optBoolean("show_newbie");

                            // 定时宝箱
                            JSONObject treasureInfo = jsonObject.optJSONObject("treasure_info");
                            // Given in seconds; for example 30 becomes 30,000 ms, or 600 ticks for
                            // the next loop. Zero or missing keeps the previous interval.
                            int nextDuration = jsonObject.optInt("next_loop_duration", 0);
                            if (nextDuration > 0) {
                                nextLoopMs = nextDuration * 1000;
                            }
                            int hasCompleted = 0;
                            int hitAbDetail = 0;
                            // Without treasure_info both counts stay 0.
                            if (treasureInfo != null) {
                                hasCompleted = treasureInfo.optInt("has_completed_times");
                                hitAbDetail = treasureInfo.optInt("hit_ab_detail");
                            }

                            JSONObject feedDetail = jsonObject.optJSONObject("feed_detail");
                            boolean canPopToastInfo = false;
                            String toastInfo = "";
                            if (feedDetail != null) {
                                canPopToastInfo = feedDetail.optBoolean("can_pop_up_toast");
                                toastInfo =  feedDetail.optString("toast_info");
                            }
                            boolean show_income = jsonObject.optBoolean("is_show_income", false);
                            IncomeInfo incomeInfo = IncomeInfo.extract(jsonObject.optJSONObject("income_info"));

                            final AwardEvent awardEvent = new AwardEvent(todayCompleted, rewardAmount, cashAmount, isNewbie,
                                    hasCompleted, hitAbDetail, canPopToastInfo, toastInfo, incomeInfo, show_income);
                            // award
                            if (pendantView != null) {
                                pendantView.onAward(awardEvent, new OnDoneCallback() {
                                    @Override
                                    public void onDone() {
                                        if (!todayCompleted) {
                                            // elapsedTicks was already reset when the loop ended,
                                            // so the new loop counts from zero on a freshly built
                                            // Timer.
                                            getTimer().schedule(createTimerTask(),
                                                    0, TICK_MS);
                                            updateProgress(pendantView);
                                        }
                                    }
                                });
                            }
                            if (todayCompleted) {
                                // The date is written with the device clock and default time zone
                                // as yyyy-MM-dd, not from NetworkTimeSync.
                                completedToday = true;
                                // persist data
                                PrefsStore.getInstance(GameSdkFacade.getInstance().getAppContext())
                                        .putString(ApiPaths.TODAY_DATE_KEY,
                                                TimeUtils.formatDate(System.currentTimeMillis(),
                                                        TimeUtils.DATE_FORMAT));
                            }

                            // report event
                            JSONObject event_args = new JSONObject();
                            // A failed put is only logged; the event is still sent with whatever
                            // fields were added.
                            try {
                                event_args.put("enter_from", enterFrom);
                                event_args.put("is_from_luckycat", fromLuckycat);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            GameSdkFacade.getInstance().sendEvent("task_done_pendant", event_args);
                            IWalletService walletService = ServiceManager.getInstance()
                                    .getService(IWalletService.class);
                            walletService.notifyUpdateWallet();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Errors only reach the view; the timer stays stopped.
                        if (pendantView != null) {
                            pendantView.onError(code, msg);
                        }
                    }
                };

                // getSceneKey is reached only when fromLuckycat is true, which needs a non-null
                // host, so host cannot be null there.
                if (isReadTaskScene(enterFrom, fromLuckycat)) {
                    if (!(host.getSceneKey() == null)) {
                        // Runs on this executor thread; only the listener callbacks move to the
                        // main thread.
                        new CommonTaskRequest(listener, host.getSceneKey()).run();
                    } else {
                        // 通用
                        new ReadTaskRequest(listener, fromLuckycat).run();
                    }

                }else {
                    // 通用
                    new ReadTaskRequest(listener, fromLuckycat).run();
                }
            }
        });
    }
}
