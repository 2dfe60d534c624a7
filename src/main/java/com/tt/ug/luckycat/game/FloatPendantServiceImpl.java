/*
 * Drives a floating reward pendant shown over video or ad playback. VideoPlayerState tracks which
 * group id is playing, and a ReadTaskPendant timer reports progress and awards back through the
 * callbacks built in startProgressTracking. Those callbacks drive progress, reward, treasure-box
 * and egg animations on a FloatPendantImpl view. Host calls (start, stop, skip, finish, notify)
 * are gated on the ad flag, login and debug mode from GameSdkFacade, and then either start the
 * timer or cancel it. Each award stores the completed count, egg cycle length and user id in
 * PrefsStore so tryShowEgg can restore the treasure tip later. At construction, a
 * ProgressBarRequest is sent whose callback sets the loop length, today's completion and the
 * notify durations.
 */
package com.tt.ug.luckycat.game;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bytedance.ug.luckycat_pangle_sdk.R;
import com.bytedance.ug.sdk.luckycat.api.pendant.FloatViewClickListener;
import com.bytedance.ug.sdk.luckycat.api.pendant.IFloatPendantView;
import com.bytedance.ug.sdk.luckycat.api.pendant.PageProvider;
import com.bytedance.ug.sdk.luckycat.api.pendant.model.AwardEvent;
import com.bytedance.ug.sdk.luckycat.api.pendant.model.VideoPlayerState;
import com.bytedance.ug.sdk.luckycat.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatPendantServiceImpl implements FloatPendantController, Refreshable {

    /**
     * Created in the constructor. Holds the current group id and start time that the click events,
     * the progress reports and getCurrentPage read.
     */
    private final VideoPlayerState playerState;
    /**
     * Both keys are written by onAward after each award and read back by tryShowEgg to rebuild the
     * treasure tip.
     */
    private static final String KEY_HAS_COMPLETED_TIMES = "key_has_completed_times";
    private static final String KEY_SHOW_EGG_CIRCLE_COUNT = "key_show_egg_circle_count";
    /**
     * Default values for videoNotifyDuration and articleNotifyDuration. They hold until a
     * successful fetch overwrites them.
     */
    private static final int DEFAULT_VIDEO_NOTIFY_DURATION = 15;
    private static final int DEFAULT_ARTICLE_NOTIFY_DURATION = 10;
    /**
     * A failed fetch is re-sent after the first and second consecutive errors, and the third error
     * stops the retries. A success sets failCount back to 0.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * A non-forced checkFloatPendantStatus within this many ms of the previous refresh is dropped.
     */
    private static final long REFRESH_INTERVAL_MS = 500;
    private static final String KEY_SHOW_EGG_USER_ID = "show_egg_user_id";
    private static final String KEY_SHOW_EGG_USER_ID_STR = "show_egg_user_id_str";

    /**
     * Set by startRepeatedTask. recordTask, hasTask and resetTask only act on this id, and click
     * events label the current group "ad" when it matches.
     */
    private String adGroupId;
    private int adStatus;
    private long adDurationMs;
    /**
     * With 0 or 1, finishTask, skipTask and notifyTask go through stopTask or cancelTask. Any
     * other value only tells playerState that the video stopped.
     */
    private int playMode;
    private long userId;
    private boolean isActive = true;
    /**
     * Set by skipTask and notifyTask. Once it is true, recordTask returns at once.
     */
    private boolean isStopped;
    private boolean isPaused;
    /**
     * Set by recordTask after its startTask call. The next startTask that runs logged in and not
     * stopped hides the loading box animation and clears this flag.
     */
    private boolean pendingAutoPlay;
    private boolean rewardShown;
    private boolean loginPromptShown;
    /**
     * Last percent passed to onProgress. It is reset to 0 on each award and returned by
     * getSpeedRatio.
     */
    private float progress;
    /**
     * Time of the last refresh sent by checkFloatPendantStatus, used for the REFRESH_INTERVAL_MS
     * throttle.
     */
    private long lastRefreshTime;
    private String profitPageUrl;

    /**
     * Restores the egg or treasure progress that was saved by the last award. When checkUserId is
     * set, stored progress that belongs to a different id returned by getUserId is ignored,
     * while an empty stored id is accepted.
     */
    private void tryShowEgg(boolean checkUserId) {
        // context is only set by createPendantView, so nothing is restored before a view exists.
        if (context == null) return;
        if (checkUserId) {
            String currentUserId = GameSdkFacade.getInstance().getUserId();
            String storedUserId = PrefsStore.getInstance(context)
                    .getString(KEY_SHOW_EGG_USER_ID_STR, "");
            if (!TextUtils.isEmpty(storedUserId) && !storedUserId.equals(currentUserId)) {
                return;
            }
        }
        if (!GameSdkFacade.getInstance().isLoggedIn()) return;

        // A stored cycle length of 0 means the last award had no egg cycle. For example, a stored
        // circle count of 3 with 5 completed gives showTreasureProgress(5, 3), which shows "1/3".
        int eggCircleCount = PrefsStore.getInstance(context)
                .getInt(KEY_SHOW_EGG_CIRCLE_COUNT, 0);
        if (eggCircleCount > 0) {
            int completedTimes = PrefsStore.getInstance(context)
                    .getInt(KEY_HAS_COMPLETED_TIMES, 0);
            if (completedTimes > 0) {
                showTreasureProgress(completedTimes, eggCircleCount);
            }
        }
    }

    /**
     * Places a completed count within a cycle of circleCount tip rounds followed by one egg round.
     * With circleCount 3, counts 1 and 2 show "1/3" and "2/3", and 3 shows the golden egg. A count
     * of 0, or a circleCount of 0, changes nothing.
     */
    private void showTreasureProgress(int count, int circleCount) {
        if (circleCount == 0) return;
        if (count <= circleCount) {
            if (count == 0) return;
            if (count == circleCount) {
                showGoldenEggPrize();
            } else {
                view.showTreasureTips(count + "/" + circleCount, true);
                view.hideLoadingTreasureBoxAnimation();
            }
        } else {
            // Past the first cycle, the count wraps modulo circleCount + 1. With circleCount 3,
            // count 4 gives 4 % 4 = 0 and the tip "0/3", while count 7 gives 3 and the egg.
            int remainder = count % (circleCount + 1);
            if (remainder == circleCount) {
                showGoldenEggPrize();
            } else {
                view.showTreasureTips(remainder + "/" + circleCount, true);
                view.hideLoadingTreasureBoxAnimation();
            }
        }
    }

    /**
     * Marks the group as started with the current time before any view check, so playerState is
     * updated even when the pendant ends up hidden.
     */
    @Override
    public synchronized void startTask(String groupId) {
        // An "adPlay" group is ignored entirely when the settings turn the pendant off for ads.
        if (groupId.equals("adPlay") && !SettingsManager.instance.isAdEnablePendantEnabled()) {
            return;
        }
        markLoginPrompt();
        playerState.setOnStartVideo(groupId);
        playerState.setStartPlayTime(System.currentTimeMillis());

        // This runs before the feature check, so a pending recordTask start is cleared even if the
        // view is then hidden.
        if (pendingAutoPlay && !isStopped && GameSdkFacade.getInstance().isLoggedIn()) {
            view.hideLoadingTreasureBoxAnimation();
            pendingAutoPlay = false;
        }

        // Every public entry that touches the view checks isFeatureEnabled first and hides the
        // view when the ad flag is off.
        if (!isFeatureEnabled()) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        // The throttled click listener is bound again on each start. showNotActivated later in
        // this method swaps it out when logged in without debug mode.
        bindClickListener();
        Logger.d("FloatPendantServiceImpl", "onStartPlayVideo: " + groupId);
        Logger.d("lchj_test", GameSdkFacade.getInstance().isLoggedIn() + "  " +
                GameSdkFacade.getInstance().isDebugMode() + "  " + readTask.isCompletedToday());
        // Progress tracking starts only when the user is logged in, debug mode is on and today's
        // task is not yet completed. It is also skipped for a replay while active, or while an
        // open or egg animation is running.
        if (GameSdkFacade.getInstance().isLoggedIn() &&
                GameSdkFacade.getInstance().isDebugMode() && !readTask.isCompletedToday()) {
            if (playerState.setPlayVideoWhenActiveAndCheckIsPlayAgain(groupId)) return;
            if (view.isPlayingOpenAnimation()) return;
            if (view.isPlayingOpenEggAnimation()) return;
            startProgressTracking();
        }
        // isFloatShowing always returns true, so tracking also starts whenever the user is not
        // logged in.
        if (isFloatShowing() && !GameSdkFacade.getInstance().isLoggedIn()) {
            startProgressTracking();
        }
        // When logged in but debug mode is off, the not-activated view replaces the normal
        // click listener.
        if (GameSdkFacade.getInstance().isLoggedIn() && !GameSdkFacade.getInstance().isDebugMode()) {
            showNotActivated();
        }
    }

    /**
     * Sets loginPromptShown the first time it is called while logged out. Logged-in calls and
     * later calls change nothing.
     */
    private void markLoginPrompt() {
        if (GameSdkFacade.getInstance().isLoggedIn()) return;
        if (loginPromptShown) return;
        loginPromptShown = true;
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void playOpenTreasureBox(int amount, String groupId, final ReadTaskPendant.OnDoneCallback onDone) {
        String text = "+" + amount;
        final String groupIdRef = groupId;
        this.view.playOpenTreasureBoxAnimation(text, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Clearing the flag at the start means an onError during this animation replays
                // the progress reset rather than the golden egg.
                isTreasureAnimating = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.showTreasureTips(groupIdRef, true);
                // onDone is only called on a normal end, not on cancel.
                if (onDone != null) onDone.onDone();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                view.showTreasureTips(groupIdRef, true);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void playRewardAnimation(int amount, boolean showEgg, boolean showTreasure,
                                     String treasureTip, boolean isCompleted,
                                     final ReadTaskPendant.OnDoneCallback onDone) {
        String text = "+" + amount;
        final boolean showEggRef = showEgg;
        final boolean showTreasureRef = showTreasure;
        final String treasureTipRef = treasureTip;
        final boolean isCompletedRef = isCompleted;
        this.view.playOpenAnimation(text, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                if (showEggRef) showGoldenEggPrize();
                if (showTreasureRef) view.showTreasureTips(treasureTipRef, true);
                if (isCompletedRef) {
                    view.showCompleteView();
                } else if (!playerState.isPlayingVideo()) {
                    view.setProgress(0F);
                } else if (playerState.isPlayingVideoAgainWhenActive()) {
                    // A replay while active returns without calling onDone.
                    return;
                } else {
                    if (onDone != null) onDone.onDone();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
    }

    /**
     * isTreasureAnimating stays true until the loading box animation ends. onError reads it to
     * decide whether to replay the egg.
     */
    private void showGoldenEggPrize() {
        isTreasureAnimating = true;
        view.showTreasureTips("金蛋大奖", false);
        view.playLoadingTreasureBoxAnimation(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                isTreasureAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
    }

    @Override
    public synchronized void stopTask(String taskKey) {
        if (taskKey.equals("adPlay") && !SettingsManager.instance.isAdEnablePendantEnabled()) {
            return;
        }
        playerState.onStopVideo(taskKey);
        if (!isFeatureEnabled()) {
            view.setVisibility(View.GONE);
            return;
        }
        // Logged in with debug mode on: cancels the timer and returns. Logged in without debug
        // mode leaves the timer running, because the condition below needs the user to be logged
        // out.
        if (GameSdkFacade.getInstance().isLoggedIn() && GameSdkFacade.getInstance().isDebugMode()) {
            if (readTask != null) readTask.cancelTimer();
            return;
        }
        if (isFloatShowing() && !GameSdkFacade.getInstance().isLoggedIn() && readTask != null) {
            readTask.cancelTimer();
        }
    }

    @Override
    public void resetTask(String groupId) {
        if (playerState == null) return;
        String currentGroupId = playerState.getCurrentPlayingVideo();
        if (TextUtils.isEmpty(currentGroupId)) return;
        if (!currentGroupId.equals(groupId)) return;
        stopTask(groupId);
        if (TextUtils.equals(groupId, adGroupId)) {
            finishTask(groupId);
        }
    }

    @Override
    public void checkFloatPendantStatus(boolean forceRefresh) {
        Logger.d("FloatPendantServiceImpl", "checkFloatPendantStatus ");
        long currentTime = System.currentTimeMillis();
        if (forceRefresh) {
            lastRefreshTime = currentTime;
            Logger.d("FloatPendantServiceImpl", "checkFloatPendantStatus refresh");
            TaskExecutor.execute(new ProgressBarRequest(fetchCallback));
            return;
        }
        if (currentTime - lastRefreshTime < REFRESH_INTERVAL_MS) return;
        lastRefreshTime = currentTime;
        Logger.d("FloatPendantServiceImpl", "checkFloatPendantStatus refresh");
        TaskExecutor.execute(new ProgressBarRequest(fetchCallback));
    }

    @Override
    public boolean isEnabled() {
        return GameSdkFacade.getInstance().isLoggedIn();
    }

    @Override
    public void cancelTask(String taskKey) {
        stopTask(taskKey);
    }

    @Override
    public void init(Context context, String taskKey) {}

    @Override
    public boolean isLoginRequired() {
        return false;
    }

    @Override
    public void startRepeatedTask(String groupId, long durationMs, int mode) {
        adGroupId = groupId;
        adDurationMs = durationMs;
        playMode = mode;
    }

    /**
     * The ring is given the remaining time in ms as its loop length, then the task starts as
     * startTask does.
     */
    @Override
    public void startTimedTask(String groupId, long durationMs) {
        readTask.setNextLoopMs(durationMs);
        startTask(groupId);
    }

    @Override
    public boolean isPlaying() {
        return playerState.isPlayingVideo();
    }

    @Override
    public void release() {
        if (view == null) return;
        if (!isFeatureEnabled()) {
            view.setVisibility(View.GONE);
            return;
        }
        view.refreshAllViews();
    }

    @Override
    public int getViewingDuration() {
        return videoNotifyDuration;
    }

    @Override
    public int getRemainingTime() {
        return articleNotifyDuration;
    }

    @Override
    @MainThread
    public synchronized void recordTask(String groupId) {
        if (isStopped) return;
        if (!GameSdkFacade.getInstance().isLoggedIn() || !GameSdkFacade.getInstance().isDebugMode()) return;
        if (!TextUtils.equals(groupId, adGroupId)) return;
        if (!isFeatureEnabled()) {
            view.setVisibility(View.GONE);
            return;
        }
        reportProgressBarShow();
        playerState.setOnStartVideo(groupId);
        startTask(groupId);
        pendingAutoPlay = true;
    }

    private void reportProgressBarShow() {
        // A JSONException is only printed, and the event is still sent with whichever fields were
        // already put.
        JSONObject event = new JSONObject();
        try {
            event.put("enter_from", view.getPage());
            event.put("group_id", adGroupId);
            event.put("type", "ad");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GameSdkFacade.getInstance().sendEvent("read_progress_bar_show", event);
    }

    @Override
    public synchronized void finishTask(String groupId) {
        if (!isFeatureEnabled()) {
            view.setVisibility(View.GONE);
            return;
        }
        if (playMode == 0 || playMode == 1) {
            stopTask(groupId);
        } else {
            playerState.onStopVideo(groupId);
        }
    }

    @Override
    public synchronized void skipTask(String groupId) {
        // The reporter is reset only on the first skip, so the next cycle reports its start event
        // again.
        if (!isStopped) {
            isStopped = true;
            progressReporter.reset();
        }
        if (!isFeatureEnabled()) {
            view.setVisibility(View.GONE);
            return;
        }
        if (playMode == 0 || playMode == 1) {
            cancelTask(groupId);
        } else {
            // The replay-while-active marker is set only for logged-in debug users and only in the
            // non-0/1 play modes.
            if (GameSdkFacade.getInstance().isLoggedIn() && GameSdkFacade.getInstance().isDebugMode()) {
                playerState.setStopPlayVideoWhenActive(groupId);
            }
            playerState.onStopVideo(groupId);
        }
    }

    @Override
    public synchronized void notifyTask(String groupId) {
        if (!isFeatureEnabled()) {
            view.setVisibility(View.GONE);
            return;
        }
        view.hideLoadingTreasureBoxAnimation();
        view.hideTips();
        isStopped = true;
        progressReporter.reset();
        if (playMode == 0 || playMode == 1) {
            stopTask(groupId);
        } else {
            playerState.onStopVideo(groupId);
        }
    }

    @Override
    public boolean hasTask(String groupId) {
        // An empty group id never matches, even if adGroupId is itself empty.
        if (TextUtils.isEmpty(groupId)) return false;
        return TextUtils.equals(groupId, adGroupId);
    }

    @Override
    public void setClickListener(FloatViewClickListener listener) {
        Logger.d("lchj_test", "impl setFloatViewClick");
        if (view != null) {
            view.setFloatListener(listener);
        }
    }

    private boolean isAutoPlayEnabled() {
        return false;
    }

    private boolean isFeatureEnabled() {
        return GameSdkFacade.getInstance().isAdEnabled();
    }

    @Override
    public String getCurrentPage() {
        return playerState.getCurrentPlayingVideo();
    }

    /**
     * Constant value sent as "status" in the click events.
     */
    public boolean isEnabledState() {
        return true;
    }

    @Override
    public boolean isCompletedToday() {
        return readTask != null ? readTask.isCompletedToday() : true;
    }

    @Override
    public float getSpeedRatio() {
        return progress;
    }

    /**
     * Long.parseLong throws NumberFormatException if getUserId returns text that is not a
     * number.
     */
    private boolean isDoneToday() {
        String todayDate = getTodayDate();
        if (TextUtils.isEmpty(todayDate)) return false;
        long sdkUserId = Long.parseLong(GameSdkFacade.getInstance().getUserId());
        // lastReadDate starts as "-1", which no formatted date equals, so this returns false until
        // lastReadDate is set to today.
        if (sdkUserId == userId) {
            return todayDate.equals(lastReadDate);
        }
        return false;
    }

    private String pageName = "";
    private String lastReadDate = "-1";
    /**
     * When true, startProgressTracking runs one extra user-checked egg restore and then clears it.
     */
    private boolean needsRecheck = false;

    private String getTodayDate() {
        // Builds a new formatter in the default locale on every call.
        return new SimpleDateFormat(TimeUtils.DATE_FORMAT).format(new Date());
    }

    private void startProgressTracking() {
        if (needsRecheck) {
            tryShowEgg(true);
            needsRecheck = false;
        }
        // Restores the saved egg or treasure tip before the timer starts, so the view shows the
        // current cycle position.
        tryShowEgg(true);
        readTask.start(new ReadTaskPendant.PendantView() {

            @Override
            public void onProgress(float percent) {
                // Each tick stores the percent, updates the ring and forwards it to the reporter
                // with isAd false, so milestone events sent from here are typed "video".
                progress = percent;
                view.setProgress(percent);
                view.hideBottomText();
                progressReporter.onProgressChanged(percent,
                        playerState.getCurrentPlayingVideo(),
                        false,
                        view.getPage());
            }

            @SuppressLint({"CI_DefaultLocale", "DefaultLocale"})
            @Override
            public void onAward(AwardEvent event, ReadTaskPendant.OnDoneCallback onDone) {
                // A null event returns without calling onDone.
                if (event == null) return;
                // Resetting the reporter lets the next cycle send its start and milestone events
                // again.
                progressReporter.reset();
                boolean isTodayCompleted = event.isTodayCompleted();
                int scoreAmount = event.getScoreAmount();
                event.getCashAmount();
                event.isShowNewbie();
                int completedTimes = event.getHasCompletedTimes();
                int eggCircleCount = event.getShowEggCircleCount();
                boolean canShowToast = event.isCanPopUpToast();
                String toastMessage = event.getToastInfo();
                Logger.d("FloatPendantServiceImpl", "isTodayCompleted: " + isTodayCompleted);

                String page = view.getPage();
                JSONObject eventData = new JSONObject();
                try {
                    eventData.put("enter_from", page);
                    eventData.put("gold_amount", scoreAmount);
                    if (playerState != null) {
                        eventData.put("group_id", playerState.getCurrentPlayingVideo());
                    }
                    // Uses the same rule as showTreasureProgress. With eggCircleCount 3,
                    // completedTimes 3 and 7 (7 % 4 = 3) are egg rounds sent with redpacket_type
                    // 1, while 5 (5 % 4 = 1) is not.
                    boolean isEggRound = false;
                    if (eggCircleCount != 0 && completedTimes <= eggCircleCount) {
                        if (completedTimes == eggCircleCount) {
                            isEggRound = true;
                        }
                    } else if (eggCircleCount != 0 && (completedTimes % (eggCircleCount + 1)) == eggCircleCount) {
                        isEggRound = true;
                    }
                    if (isEggRound) {
                        eventData.put("redpacket_type", 1);
                    } else {
                        eventData.put("redpacket_type", 0);
                    }
                    eventData.put("type", "video");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progress = 0F;
                GameSdkFacade.getInstance().sendEvent("read_progress_bar_done", eventData);
                // The toast shows only when the event allows it and carries a non-empty message.
                if (canShowToast && !TextUtils.isEmpty(toastMessage)) {
                    view.showTips(toastMessage, 2000L);
                }

                if (eggCircleCount != 0) {
                    if (context != null) {
                        // The stored count is completedTimes + 1, so tryShowEgg later shows the
                        // position after this award.
                        PrefsStore.getInstance(context).putInt(KEY_HAS_COMPLETED_TIMES, completedTimes + 1);
                        PrefsStore.getInstance(context).putInt(KEY_SHOW_EGG_CIRCLE_COUNT, eggCircleCount);
                        PrefsStore.getInstance(context).putString(KEY_SHOW_EGG_USER_ID_STR,
                                GameSdkFacade.getInstance().getUserId());
                    }

                    // With eggCircleCount 3: completedTimes 2 plays the reward, then the egg,
                    // since the next round is the egg round. Completed 3 opens the treasure box
                    // with the tip "0/3". Completed 0 or 1 plays the reward with the tip "1/3" or
                    // "2/3".
                    if (completedTimes <= eggCircleCount) {
                        if (completedTimes == eggCircleCount - 1) {
                            playRewardAnimation(scoreAmount, true, false, "", isTodayCompleted, onDone);
                        } else if (completedTimes == eggCircleCount) {
                            playOpenTreasureBox(scoreAmount, "0/" + eggCircleCount, onDone);
                        } else {
                            playRewardAnimation(scoreAmount, false, true,
                                    (completedTimes + 1) + "/" + eggCircleCount, isTodayCompleted, onDone);
                        }
                    } else {
                        // Past the first cycle, the remainder modulo eggCircleCount + 1 picks the
                        // branch. For example, completedTimes 6 gives 2 and the egg, 7 gives 3 and
                        // the box, and 4 gives 0 and the tip "1/3".
                        int remainder = completedTimes % (eggCircleCount + 1);
                        if (remainder == eggCircleCount - 1) {
                            playRewardAnimation(scoreAmount, true, false, "", isTodayCompleted, onDone);
                        } else if (remainder == eggCircleCount) {
                            playOpenTreasureBox(scoreAmount, "0/" + eggCircleCount, onDone);
                        } else {
                            playRewardAnimation(scoreAmount, false, true,
                                    (remainder + 1) + "/" + eggCircleCount, isTodayCompleted, onDone);
                        }
                    }
                } else {
                    if (context != null) {
                        // Without an egg cycle, the stored state is cleared so tryShowEgg shows
                        // nothing later.
                        PrefsStore.getInstance(context).putInt(KEY_HAS_COMPLETED_TIMES, 0);
                        PrefsStore.getInstance(context).putInt(KEY_SHOW_EGG_CIRCLE_COUNT, 0);
                        PrefsStore.getInstance(context).putString(KEY_SHOW_EGG_USER_ID_STR, "");
                    }
                    playRewardAnimation(scoreAmount, false, false, "", isTodayCompleted, onDone);
                }
            }

            @Override
            public void onNotice(int amount, final ReadTaskPendant.OnDoneCallback onDone) {
                // Plays a plain reward animation with today not marked complete. The tip text is
                // shown at most once per instance, guarded by hasShownTips.
                rewardShown = true;
                playRewardAnimation(amount, false, false, "", false, onDone);
                if (!hasShownTips && !isAutoPlayEnabled()) {
                    hasShownTips = true;
                    view.showTips(getTipsText(), 2000L);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (context != null) {
                    // Any timer error resets the stored completed count to 0.
                    PrefsStore.getInstance(context).putInt(KEY_HAS_COMPLETED_TIMES, 0);
                }
                // The flag is captured before the animation starts, so the end callback sees the
                // state from when the error arrived.
                final boolean needShowEgg = isTreasureAnimating;
                // Error code 10009 shows the server message as a toast, using the app context when
                // no view context is stored, and skips the animation.
                if (errorCode == 10009) {
                    String errMsg = message;
                    Context toastContext = context != null ? context : GameSdkFacade.getInstance().getAppContext();
                    Toast.makeText(toastContext, message, Toast.LENGTH_SHORT).show();
                } else {
                    String regretText = "";
                    // The regret text stays empty when no context has been stored.
                    if (context != null) {
                        regretText = context.getString(R.string.polaris_regret);
                    }
                    view.playOpenAnimation(regretText, 10f, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {}

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // If the egg was animating when the error came in, it is shown again;
                            // otherwise the ring is cleared.
                            if (needShowEgg) showGoldenEggPrize();
                            else view.setProgress(0.0f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {}

                        @Override
                        public void onAnimationRepeat(Animator animator) {}
                    });
                }
            }
        });
        // The click listener is bound again after the timer starts.
        bindClickListener();
    }

    private void bindClickListener() {
        // Each click sends "read_progress_bar_click" with the status, a 1 or 0 login flag, the
        // page, the group id, and type "ad" when the current group equals adGroupId, otherwise
        // "video".
        if (view != null) {
            view.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    String page = view.getPage();
                    JSONObject eventData = new JSONObject();
                    try {
                        eventData.put("status", isEnabledState());
                        eventData.put("is_login", GameSdkFacade.getInstance().isLoggedIn() ? 1 : 0);
                        eventData.put("enter_from", page);
                        eventData.put("type", TextUtils.equals(playerState.getCurrentPlayingVideo(), adGroupId) ? "ad" : "video");
                        eventData.put("group_id", playerState.getCurrentPlayingVideo());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GameSdkFacade.getInstance().sendEvent("read_progress_bar_click", eventData);
                }
            });
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void pauseAll() {
        // Unlike startProgressTracking, pause and resume restore the egg tip without comparing the
        // stored user id.
        tryShowEgg(false);
    }

    @Override
    public void resumeAll() {
        tryShowEgg(false);
    }

    private void addProgress(int amount) {
        if (!isFloatShowing()) return;
        // Keeps the hundreds of readProgress and replaces the rest with amount. For example, 250
        // with amount 30 becomes 250 - 50 + 30 = 230.
        readProgress = (readProgress - (readProgress % 100)) + amount;
    }

    private boolean isGoalReached() {
        return readProgress >= getGoalProgress();
    }

    @Override
    public boolean isTimerEnabled() {
        // True only for a goal strictly between 0 and 100. With getGoalProgress returning 0, this
        // returns false.
        return getGoalProgress() < 100 && getGoalProgress() > 0;
    }

    @Override
    public boolean isFloatShowing() { return true; }

    @Override
    public boolean isCompleted() {
        return readTask != null ? readTask.isCompletedToday() : false;
    }

    @Override
    public IFloatPendantView createFloatView(Context context, PageProvider pageProvider) {
        return createPendantView(context, pageProvider);
    }

    @Override
    public int getTaskCount() {
        return 0;
    }

    private String getTipsText() { return ""; }

    @Override
    public void refresh() {}

    private void showNotActivated() {
        // Swaps in a plain, unthrottled listener that sends the same click payload as
        // bindClickListener.
        view.showNotActivatedView();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String page = view.getPage();
                JSONObject eventData = new JSONObject();
                try {
                    eventData.put("status", isEnabledState());
                    eventData.put("is_login", GameSdkFacade.getInstance().isLoggedIn() ? 1 : 0);
                    eventData.put("enter_from", page);
                    eventData.put("type", TextUtils.equals(playerState.getCurrentPlayingVideo(), adGroupId) ? "ad" : "video");
                    eventData.put("group_id", playerState.getCurrentPlayingVideo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GameSdkFacade.getInstance().sendEvent("read_progress_bar_click", eventData);
            }
        });
    }

    public FloatPendantView createPendantView(Context context, PageProvider pageProvider) {
        // A null context returns null and leaves any stored context unchanged.
        if (context == null) return null;
        this.context = context;
        return view.createPendantView(context, pageProvider);
    }

    public void showTips(String tips, long duration) {
        if (view != null) {
            view.showTips(tips, duration);
        }
    }

    /**
     * A single reporter per controller, so its milestone flags span one award cycle until reset.
     */
    private ProgressReporter progressReporter = new ProgressReporter();

    /**
     * Sends at most one start event and one event per band, [0.2, 0.5), [0.5, 0.8) and 0.8 and up,
     * per cycle until reset. Work is posted to the main looper. For example, updates of 0.1, 0.3
     * and 0.9 send a start, prc 30 and prc 90; the 0.5 band is skipped because no update fell
     * inside it.
     */
    static class ProgressReporter {
        private Handler handler = new Handler(Looper.getMainLooper());
        boolean startReported;
        boolean milestone20Reported;
        boolean milestone50Reported;
        boolean milestone80Reported;
        boolean isAdMode;

        private ProgressReporter() {}

        void reset() {
            startReported = false;
            milestone20Reported = false;
            milestone50Reported = false;
            milestone80Reported = false;
            isAdMode = false;
        }

        void onProgressChanged(final float progress, final String groupId,
                               boolean isAd, final String page) {
            // reportStart and reportProgress read isAdMode when the posted runnable runs, so they
            // see the value from the latest call or reset, not the one from this post.
            isAdMode = isAd;
            handler.post(new Runnable() {
                public void run() {
                    if (progress >= 0F && !startReported) {
                        reportStart(groupId, page);
                        startReported = true;
                    }
                    if (progress < 0.5 && progress >= 0.2 && !milestone20Reported) {
                        reportProgress(progress, groupId);
                        milestone20Reported = true;
                    }
                    if (progress >= 0.5 && progress < 0.8 && !milestone50Reported) {
                        reportProgress(progress, groupId);
                        milestone50Reported = true;
                    }
                    if (progress >= 0.8 && !milestone80Reported) {
                        reportProgress(progress, groupId);
                        milestone80Reported = true;
                    }
                }
            });
        }

        void reportStart(String groupId, String page) {
            try {
                JSONObject data = new JSONObject();
                data.put("group_id", groupId);
                data.put("enter_from", page);
                data.put("type", isAdMode ? "ad" : "video");
                GameSdkFacade.getInstance().sendEvent("read_progress_bar_start", data);
            } catch (Throwable e) {
                Logger.d("PL", e.getMessage(), e);
            }
        }

        void reportProgress(float progress, String groupId) {
            try {
                JSONObject data = new JSONObject();
                data.put("group_id", groupId);
                data.put("cycle", 20);
                // prc is the percent truncated to an int, so 0.876 becomes 87.
                data.put("prc", (int) (progress * 100F));
                data.put("type", isAdMode ? "ad" : "video");
                GameSdkFacade.getInstance().sendEvent("read_progress_bar_prc", data);
            } catch (Throwable e) {
                Logger.d("PL", e.getMessage(), e);
            }
        }
    }

    private ProgressBarRequest.ProgressListener fetchCallback =
            new ProgressBarRequest.ProgressListener() {
        @Override
        public void onSuccess(JSONObject response) {
            if (response == null) return;
            Logger.d("lchj_test", "data : " + response.toString());
            // The server duration is in seconds and is converted to ms for the loop, so 30 becomes
            // 30000. A missing field gives 0.
            int duration = response.optInt("read_task_duration", 0);
            // A missing "read_completed" reads as false, which marks today's task as not done.
            boolean completed = response.optBoolean("read_completed");
            if (readTask != null) {
                readTask.setNextLoopMs(duration * 1000);
                Logger.d("lchj_test", "is done : " + completed);
                readTask.setCompletedToday(completed);
            }
            // Missing fields overwrite the stored values: an empty string for the URL and 0 for
            // each duration.
            profitPageUrl = response.optString("profit_page_url");
            articleNotifyDuration = response.optInt("article_notify_duration");
            videoNotifyDuration = response.optInt("video_notify_duration");
            failCount = 0;
        }

        @Override
        public void onError(int errorCode, String message) {
            // Each error retries with a forced refresh, which bypasses the throttle, until
            // MAX_RETRY_COUNT errors have been counted.
            failCount++;
            if (failCount < MAX_RETRY_COUNT) {
                checkFloatPendantStatus(true);
            }
        }
    };

    /**
     * Boxed Long; addProgress and isGoalReached unbox it on each use.
     */
    private Long readProgress = 0L;
    private long getGoalProgress() { return 0L; }
    private boolean hasShownTips = false;
    /**
     * Set while the golden egg loading animation runs. onError reads it to decide whether to show
     * the egg again.
     */
    private boolean isTreasureAnimating = false;
    private static final long TIPS_DURATION_MS = 2300;

    private int articleNotifyDuration = DEFAULT_ARTICLE_NOTIFY_DURATION;
    private int videoNotifyDuration = DEFAULT_VIDEO_NOTIFY_DURATION;
    private int failCount = 0;
    private Context context;
    private final FloatPendantImpl view;
    private Set<String> seenGroupIds = new HashSet<>();
    private boolean isEnabled = false;
    /**
     * Volatile, so a timer replaced on one thread is seen by readers on other threads.
     */
    private volatile ReadTaskPendant readTask;
    private String groupIdCache = "";

    /**
     * Sets up the player state, the timer and the view, then seeds today's completion, starts a
     * forced fetch and gives the timer a host backed by the view.
     */
    FloatPendantServiceImpl() {
        playerState = new VideoPlayerState();
        readTask = new ReadTaskPendant();
        // Registers the timer with AccountBindingManager as a listener.
        AccountBindingManager.INSTANCE.addListener(readTask);
        view = new FloatPendantImpl(this);
        String today = TimeUtils.formatDate(System.currentTimeMillis(), TimeUtils.DATE_FORMAT);
        String savedDate = PrefsStore.getInstance(GameSdkFacade.getInstance().getAppContext())
                .getString(ApiPaths.TODAY_DATE_KEY, "");
        // Today counts as completed only when the saved date equals today's date, ignoring case.
        // An empty saved date never matches.
        readTask.setCompletedToday(savedDate.equalsIgnoreCase(today));
        Logger.d("lchj_test", "is task done : " + savedDate.equalsIgnoreCase(today));
        // Forced, so the first fetch ignores the throttle. Its result arrives asynchronously in
        // fetchCallback.
        checkFloatPendantStatus(true);
        bindClickListener();
        initHooks();
        // The host lets the timer read the view's page, task key and top view context when it
        // needs them.
        readTask.setHost(new ReadTaskPendant.TaskHost() {
            @Override
            public boolean isFromLuckycat() {
                return view.isFromLuckyCat();
            }

            @Override
            public String getSceneKey() {
                return view.getTaskKey();
            }

            @Override
            public String getEnterFrom() {
                return view.getPage();
            }

            @Override
            public Context getContext() {
                return view.getTopViewContext();
            }
        });
    }

    private void initHooks() {
    }
}
