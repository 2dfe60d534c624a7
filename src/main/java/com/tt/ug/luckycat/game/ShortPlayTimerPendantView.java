/*
 * Float pendant view that counts seconds of viewing for a timed task and fills a circular progress
 * ring as they pass. setModel supplies the required duration and the remaining task count,
 * attaching inflates and fills the views, and start, pause and resume drive a one-second tick
 * posted on the main looper. When the count reaches the required duration, ticking stops and the
 * once and completion callbacks fire. A TimerRewardEvent on the event bus replaces the duration
 * and task count and resets the display, and detaching stops the tick and unregisters the
 * listener.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.ug.luckycat_pangle_sdk.R;
import com.bytedance.ug.sdk.luckycat.api.new_pendant.ITimerPendantView;
import com.bytedance.ug.sdk.luckycat.impl.new_pendant.timer_pendant.CircleProgress;
import com.bytedance.ug.sdk.luckycat.utils.Logger;
import com.bytedance.ug.sdk.luckycat.utils.eventbus.IBusListener;
import com.bytedance.ug.sdk.luckycat.utils.eventbus.LuckycatEvent;
import com.bytedance.ug.sdk.luckycat.utils.eventbus.LuckycatEventBus;

public class ShortPlayTimerPendantView extends RelativeLayout implements ITimerPendantView {

    private final static String TAG = "ShortPlayTimerPendantView";
    /**
     * Shared by all instances; each instance posts and removes only its own timerRunnable.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    private final static LuckycatEventBus eventBus = LuckycatEventBus.getInstance();
    private static final long TICK_INTERVAL_MS = 1000L;
    /**
     * True only while a tick is scheduled; start, resume and pause check it, so at most one tick
     * chain runs per view.
     */
    private volatile boolean timerRunning = false;
    private CircleProgress circleProgress;
    /**
     * Seconds counted in the current run, one per tick; start and refreshViews reset it, while
     * pause and resume keep it.
     */
    private int continuousViewingDuration = 0;
    private TextView redPacketAmountText;
    private TextView durationText;
    private TextView bubbleText;
    private TimerTaskModel model;
    /**
     * Tasks still available; at 0 or below the timer refuses to start or resume.
     */
    private int residualTaskCount = 0;
    /**
     * Seconds one task requires; each tick compares the count against it to detect completion.
     */
    private int videoViewingDuration = 0;
    private ResultCallback2<?> timerCompletionCallback = null;
    private IDoneOnceCallback doneOnceCallback = null;

    public ShortPlayTimerPendantView(@NonNull Context context) {
        this(context, null);
    }

    public ShortPlayTimerPendantView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortPlayTimerPendantView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Returns false without scheduling when there is no model, no remaining task or a run already
     * going; otherwise it begins a fresh run from 0 with the first tick one second later.
     */
    public boolean start() {
        Logger.d(TAG, "start invoked. mModel = " + model
                + ", mResidualTaskCount = " + residualTaskCount
                + ", mTimerRunning = " + timerRunning);
        if (model == null) {
            Logger.d(TAG, "model is null, just return false.");
            return false;
        }

        Logger.d(TAG, "start invoked, mResidualTaskCount = " + residualTaskCount);
        if (residualTaskCount <= 0) {
            Logger.d(TAG, "residualTaskCount <= 0, just return false");
            return false;
        }
        // 已经处于on状态了，不能start了。
        if (timerRunning) {
            Logger.d(TAG, "had started timer, just return false");
            return false;
        }
        timerRunning = true;
        continuousViewingDuration = 0;
        mainHandler.postDelayed(timerRunnable, TICK_INTERVAL_MS);
        return true;
    }

    /**
     * Unlike start, resume keeps the current count and does not require a model, so a paused run
     * continues where it stopped.
     */
    public void resume() {
        Logger.d(TAG, "resume invoked. mTimerRunning = " + timerRunning
                + ", mResidualTaskCount = " + residualTaskCount);
        // 已经处于ON状态了，不能再start了
        if (timerRunning) {
            Logger.d(TAG, "already started, just return.");
            return;
        }
        // The flag is set only after the task-count check, so it is true only when a tick is
        // scheduled.
        if (residualTaskCount <= 0) {
            Logger.d(TAG, "resume, residualTaskCount <= 0, just return false");
            return;
        }
        timerRunning = true;
        mainHandler.postDelayed(timerRunnable, TICK_INTERVAL_MS);
    }

    public void pause() {
        Logger.d(TAG, "pause invoked. mTimerRunning = " + timerRunning);
        if (!timerRunning) {
            Logger.d(TAG, "Not started yet, just return.");
            return;
        }
        // Removing the pending tick freezes the count at its current value.
        mainHandler.removeCallbacks(timerRunnable);
        timerRunning = false;
    }

    public void setDoneOnceCallback(IDoneOnceCallback doneOnceCallback) {
        this.doneOnceCallback = doneOnceCallback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout is inflated on the first attach only; later attaches refresh the texts.
        initViews();
        // The listener is added on each attach and removed on each detach, so bus events reach the
        // view only while it is attached.
        eventBus.addListener(busListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.d(TAG, "ShortPlayTimerPendantView onDetachedFromWindow");
        // With the flag and the pending tick cleared, a re-attached view needs start or resume
        // before it counts again.
        timerRunning = false;
        mainHandler.removeCallbacks(timerRunnable);
        eventBus.removeListener(busListener);
    }

    public <T> void setTimerCompletionCallback(ResultCallback2<T> callback) {
        timerCompletionCallback = callback;
    }

    /**
     * The model must not be null. Only the counts are copied here; the views pick up the model's
     * texts when initViews runs on attach.
     */
    public void setModel(TimerTaskModel model) {
        this.model = model;
        residualTaskCount = this.model.getResidualTaskCount();
        videoViewingDuration = this.model.getVideoViewingDuration();
        Logger.d(TAG, "init, model = " + model + ", mResidualTaskCount = " + residualTaskCount);
    }

    private void initViews() {
        if (circleProgress == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_short_play_pendant, this, true);
        }
        bubbleText = findViewById(R.id.textview_bubble);
        circleProgress = findViewById(R.id.circle_progress);
        redPacketAmountText = findViewById(R.id.red_packet_amount);
        durationText = findViewById(R.id.textview_view_duration);
        if (model != null) {
            bubbleText.setText(model.getAvailableCashText());
            circleProgress.setMaxProgress(model.getVideoViewingDuration());
            // The max amount is shown divided by 100, so 500 shows as 5.
            redPacketAmountText.setText(String.valueOf(model.getAvailableCashMaxAmount() / 100));
            durationText.setText(getResources().getString(R.string.red_packet_view_duration_hint,
                    String.valueOf(model.getVideoViewingDuration())));
            // With no task left, the view shows the done hint with a full ring and no bubble, the
            // same state refreshViews produces.
            if (model.getResidualTaskCount() <= 0) {
                durationText.setText(R.string.red_packet_view_duration_hint_1);
                circleProgress.setProgress(model.getVideoViewingDuration());
                bubbleText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws from the fields rather than the model; when tasks remain it sets the count back to
     * 0, so a run in progress starts over against the new duration.
     */
    private void refreshViews() {
        if (residualTaskCount <= 0) {
            durationText.setText(R.string.red_packet_view_duration_hint_1);
            circleProgress.setMaxProgress(videoViewingDuration);
            circleProgress.setProgress(videoViewingDuration);
            bubbleText.setVisibility(View.GONE);
        } else {
            durationText.setText(
                    getResources().getString(R.string.red_packet_view_duration_hint,
                            String.valueOf(videoViewingDuration)));
            circleProgress.setMaxProgress(videoViewingDuration);
            continuousViewingDuration = 0;
            circleProgress.setProgress(continuousViewingDuration);
        }
    }

    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: with a required duration of 30, the tenth tick sets progress to 10 and
            // shows 20 remaining; Math.max keeps the remaining value from going negative.
            continuousViewingDuration++;
            circleProgress.setProgress(continuousViewingDuration);
            durationText.setText(
                    getResources().getString(R.string.red_packet_view_duration_hint, String.valueOf(
                            Math.max(videoViewingDuration - continuousViewingDuration, 0))));
            Logger.d(TAG, "timer runnable running, mContinuousViewingDuration " +
                    continuousViewingDuration);
            // Completion needs an exact match after the increment. The flag and any pending tick
            // are cleared before the callbacks run, so a callback can begin a new run with start.
            if (continuousViewingDuration == videoViewingDuration) {
                timerRunning = false;
                mainHandler.removeCallbacks(this);
                if(doneOnceCallback != null){
                    doneOnceCallback.doneOnce();
                    Logger.d(TAG, "timer done, done once callback.");
                }
                if (timerCompletionCallback != null) {
                    // The completion callback receives null, 0 and null as its arguments.
                    timerCompletionCallback.onResult(null, 0, null);
                    Logger.d(TAG, "timer done, callback.");
                }
                return;
            }

            mainHandler.postDelayed(this, TICK_INTERVAL_MS);
        }
    };

    private final IBusListener busListener = new IBusListener() {
        @Override
        public void onBusEvent(LuckycatEvent event) {
            // Events of other types are ignored.
            if (event instanceof TimerRewardEvent) {
                // The event's reward amount becomes the required duration and its reward duration
                // becomes the task count, and then the views are redrawn.
                videoViewingDuration = ((TimerRewardEvent) event).getRewardAmount();
                residualTaskCount = ((TimerRewardEvent) event).getRewardDuration();
                refreshViews();
                Logger.d(TAG, "update model data, mVideoViewingDuration = " + videoViewingDuration
                        + ", mResidualTaskCount = " + residualTaskCount);
            }
        }
    };
}
