/*
 * Contract for a pendant task timer and its float view: tasks are keyed by a source string and can
 * be started, stopped, timed, paused, resumed and released, while the getters report progress and
 * status. FloatPendantManager supplies the single shared implementation, and FloatPendantApi
 * passes only non-empty sources to startTask, startTimedTask and stopTask.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;

import com.bytedance.ug.sdk.luckycat.api.pendant.FloatViewClickListener;
import com.bytedance.ug.sdk.luckycat.api.pendant.IFloatPendantView;
import com.bytedance.ug.sdk.luckycat.api.pendant.PageProvider;

public interface FloatPendantController {
    /**
     * 创建浮球
     */
    IFloatPendantView createFloatView(Context context, PageProvider pageProvider);

    void init(Context context, String initialPage);

    void startTask(String source);

    void startRepeatedTask(String source, long delay, int refreshCount);

    void stopTask(String source);

    void startTimedTask(String source, long duration);

    void finishTask(String source);

    void recordTask(String source);

    void cancelTask(String source);

    void skipTask(String source);

    void pauseAll();

    void resumeAll();

    void notifyTask(String source);

    String getCurrentPage();

    float getSpeedRatio();

    boolean isPlaying();

    boolean isLoginRequired();

    boolean isCompletedToday();

    boolean isEnabled();

    boolean hasTask(String source);

    int getTaskCount();

    void release();

    int getViewingDuration();

    int getRemainingTime();

    boolean isFloatShowing();

    void checkFloatPendantStatus(boolean forceRefresh);

    void resetTask(String source);

    void setClickListener(FloatViewClickListener listener);

    boolean isTimerEnabled();

    boolean isCompleted();

}
