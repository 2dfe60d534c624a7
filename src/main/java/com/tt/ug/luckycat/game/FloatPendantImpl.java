/*
 * Holds one shared state for every floating pendant view created across pages and forwards
 * IFloatPendantView calls to those views. createPendantView builds a FloatPendantView with the
 * shared drag limits, last position, visibility and click listener. Its attach callback adds the
 * view to pendantViews and pauses the controller; its detach callback removes it and resumes the
 * controller. When a drag on one view ends, lastX and lastY are recorded and every other attached
 * view is moved there, so all pendants share one position. A few calls loop over every view; most
 * others act only on getCurrentTopView, the newest attached view that is both visible and
 * window-focused, and run on the main thread through runOnMainThread.
 */
package com.tt.ug.luckycat.game;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bytedance.ug.sdk.luckycat.api.pendant.FloatViewClickListener;
import com.bytedance.ug.sdk.luckycat.api.pendant.IFloatPendantView;
import com.bytedance.ug.sdk.luckycat.api.pendant.IFloatViewWindowFocusListener;
import com.bytedance.ug.sdk.luckycat.api.pendant.PageProvider;
import com.bytedance.ug.sdk.luckycat.utils.Logger;
import com.bytedance.ug.sdk.luckycat.utils.UIUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatPendantImpl implements IFloatPendantView {
    /**
     * Default position in dp; initDimens converts these into the starting Y and leftLimit.
     */
    public static final int DEFAULT_Y_DP = 128;
    public static final int DEFAULT_X_DP = 15;
    private static final int reservedFlagA = 0;
    private static final int reservedFlagB = 0;
    /**
     * Views currently attached, in attach order. Every access synchronizes on this list because
     * posted runnables and direct callers both read it.
     */
    private final List<FloatPendantView> pendantViews = new LinkedList<>();
    private final FloatPendantController config;
    /**
     * Last values set through setVisibility and setOnClickListener, kept so views created later
     * start with them.
     */
    private int visibility = View.VISIBLE;
    private boolean initialized;
    private View.OnClickListener clickListener;
    /**
     * Last snap target reported by a view; createPendantView uses it as the starting position of
     * new views.
     */
    private float lastX;
    private float lastY;
    private IFloatViewWindowFocusListener windowFocusListener;
    /**
     * Drag bounds worked out once in initDimens and handed to each new view.
     */
    private float leftLimit;
    private float topLimit;
    private float bottomMargin;
    private int rightMargin;
    /**
     * Bound to the main looper; used both for position broadcasts and by runOnMainThread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    FloatPendantImpl(FloatPendantController config) {
        this.config = config;
    }

    FloatPendantView createPendantView(Context context, PageProvider pageProvider) {
        // initDimens has to run first so the limits and starting position exist before
        // setDragBounds and setPosition read them.
        initDimens(context);

        final FloatPendantView pendantView = new FloatPendantView(context);
        pendantView.setPage(pageProvider);
        pendantView.setDragBounds(leftLimit, topLimit, rightMargin, bottomMargin);
        pendantView.setOnPositionChangedListener(new DraggableFrameLayout.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(final View view, final float x, final float y) {
                // The position is stored at once; the broadcast to the other views is posted to
                // the main thread and so runs later.
                lastX = x;
                lastY = y;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyPositionChanged(view, x, y);
                    }
                });
            }
        });
        pendantView.setOnAttachWindowListener(new FloatPendantView.AttachWindowListener() {
            @Override
            public void onPendantAttached(FloatPendantView pendantView) {
                Logger.e("dev_text", "onAttach:" + pendantView.hashCode());
                // The list is changed under its lock because it is also walked from posted
                // runnables.
                synchronized (pendantViews) {
                    pendantViews.add(pendantView);
                }
                FloatPendantController controller = FloatPendantManager.getController();
                // When the controller reports the float as showing, updateViewForState is used
                // instead of updateView.
                if (controller != null && controller.isFloatShowing()) {
                    updateViewForState(pendantView, controller.isTimerEnabled());
                } else {
                    updateView(pendantView);
                }
                // The controller is paused on every attach and resumed on every detach.
                config.pauseAll();
            }

            @Override
            public void onPendantDetached(FloatPendantView pendantView) {
                Logger.e("dev_text", "onDetach:" + pendantView.hashCode());
                synchronized (pendantViews) {
                    pendantViews.remove(pendantView);
                }
                // After a detach, whichever view is now on top is refreshed; if none qualifies,
                // the refresh is skipped but the controller is still resumed.
                FloatPendantView currentView = getCurrentTopView();
                if (currentView != null) {
                    FloatPendantController controller = FloatPendantManager.getController();
                    if (controller != null && controller.isFloatShowing()) {
                        updateViewForState(currentView, controller.isTimerEnabled());
                    } else {
                        updateView(currentView);
                    }
                }
                config.resumeAll();
            }
        });
        pendantView.setWindowFocusChangedListener(new IFloatViewWindowFocusListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (windowFocusListener != null) {
                    windowFocusListener.onWindowFocusChanged(hasFocus);
                }
            }
        });
        // Before the first layout this only records the position; DraggableFrameLayout applies it,
        // clamped, in onLayout.
        pendantView.setPosition(lastX, lastY);
        pendantView.setVisibility(visibility);
        pendantView.setOnClickListener(clickListener);
        // One-shot listener: it removes itself first, so the show event fires once per view, and
        // returns true so the frame still draws.
        pendantView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                pendantView.getViewTreeObserver().removeOnPreDrawListener(this);
                JSONObject param = new JSONObject();
                try {
                    // getPage reads the current top view's page, which need not be this view's.
                    param.put("enter_from", getPage());
                    param.put("group_id", config.getCurrentPage());
                } catch (JSONException e) {
                    // A JSON failure is only printed; the event is still sent with whatever fields
                    // were added.
                    e.printStackTrace();
                }
                GameSdkFacade.getInstance().sendEvent("read_progress_bar_show", param);
                return true;
            }
        });

        return pendantView;
    }

    /**
     * Shows completion when today's read is done, else speed progress. This applies only while the
     * controller is enabled and playing; in any other state the view is reset to its default look.
     */
    private void updateView(FloatPendantView pendantView) {
        if (config.isEnabled() && config.isPlaying()) {
            if (config.isCompletedToday()) {
                pendantView.showCompleteView();
            } else {
                pendantView.setProgress(config.getSpeedRatio());
            }
        } else {
            pendantView.resetToDefault();
        }
    }

    private void updateViewForState(FloatPendantView pendantView, boolean isPlaying) {
        if (!config.isFloatShowing()) {
            return;
        }
        if (config.isPlaying()) {
            return;
        }
    }

    /**
     * The sender is skipped because it is already animating to this position.
     */
    private void notifyPositionChanged(View senderView, float x, float y) {
        synchronized (pendantViews) {
            for (FloatPendantView view : pendantViews) {
                if (view != senderView) {
                    view.setPosition(x, y);
                }
            }
        }
    }

    /**
     * Synchronized and guarded by a flag so it runs once per instance; later calls keep the first
     * values even when given another context.
     */
    private synchronized void initDimens(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;

        // The top limit is the status bar height plus a 0 dp extra.
        float top = UIUtils.getStatusBarHeight(context) +
                UIUtils.INSTANCE.dip2Px(context, 0);
        topLimit = top;

        float bottom = 0;

        bottomMargin = bottom;

        float left = UIUtils.INSTANCE.dip2Px(context, DEFAULT_X_DP);
        leftLimit = left;

        // A starting X of 0 is below leftLimit, so applyPosition places a new view at leftLimit
        // instead.
        lastX = 0;
        lastY = UIUtils.INSTANCE.dip2Px(context, DEFAULT_Y_DP);

        rightMargin = 0;
    }

    /**
     * Scans from the newest view back and returns the first one that has a visible area on screen
     * and window focus; returns null for an empty list or when none qualifies.
     */
    private FloatPendantView getCurrentTopView() {
        synchronized (pendantViews) {
            if (pendantViews.isEmpty()) {
                return null;
            }

            FloatPendantView dream;
            for (int i = pendantViews.size() - 1; i >= 0; i--) {
                dream = pendantViews.get(i);
                Rect rectf = new Rect();
                if (dream.getGlobalVisibleRect(rectf) && dream.isWindowFocused()) {
                    return dream;
                }
            }
        }

        return null;
    }

    public float getLastY() {
        return lastY;
    }

    public float getLastX() {
        return lastX;
    }

    @Override
    public void setFloatListener(FloatViewClickListener floatListener) {
        Logger.d("dev_test", "impl setFloatListener");
        // The listener goes only to the current top view; with no qualifying view it is dropped.
        if (getCurrentTopView() != null) {
            Logger.d("dev_test", "impl getCurrentTopView!=null:" + getCurrentTopView().hashCode());
            getCurrentTopView().floatListener = floatListener;
        }
    }

    @Override
    public void setProgress(final float progress) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (pendantViews) {
                    // Progress goes to every attached view, not just the top one.
                    for (FloatPendantView pendantView : pendantViews) {
                        if (pendantView != null) {
                            pendantView.setProgress(progress);
                        }
                    }
                }
            }
        });
    }

    public void refreshAllViews() {
        if (pendantViews == null) {
            return;
        }
        synchronized (pendantViews) {
            for (FloatPendantView pendantView : pendantViews) {
                if (pendantView != null) {
                    // The controller is looked up again for each view.
                    FloatPendantController controller = FloatPendantManager.getController();
                    if (controller != null && controller.isFloatShowing()) {
                        updateViewForState(pendantView, controller.isTimerEnabled());
                    } else {
                        updateView(pendantView);
                    }
                }
            }
        }
    }

    public void setTopProgress(final float progress, boolean isAutoCalculate) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FloatPendantView currentView = getCurrentTopView();
                if (currentView != null) {
                    currentView.setProgress(progress);
                }
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        // On the main thread the work runs inline and finishes before returning; from other
        // threads it is posted, so the caller returns before the views change.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    @Override
    public void playOpenAnimation(final String sceneKey, final Animator.AnimatorListener animatorListener) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FloatPendantView currentView = getCurrentTopView();
                if (currentView != null) {
                    currentView.playOpenAnimation(sceneKey, animatorListener);
                }
            }
        });
    }

    public boolean isPlayingOpenAnimation() {
        // Read on the caller's thread, with no hop to the main thread.
        FloatPendantView currentView = getCurrentTopView();
        return currentView != null && currentView.isPlayingOpenAnimation();
    }

    @Override
    public void playOpenAnimation(final String sceneKey, final float toProgress, final Animator.AnimatorListener animatorListener) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FloatPendantView currentView = getCurrentTopView();
                if (currentView != null) {
                    currentView.playOpenAnimation(sceneKey, toProgress, animatorListener);
                }
            }
        });
    }

    @Override
    public void showRepeatPlayTips() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FloatPendantView currentView = getCurrentTopView();
                if (currentView != null) {
                    currentView.showRepeatPlayTips();
                }
            }
        });
    }

    @Override
    public void showCompleteView() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FloatPendantView currentView = getCurrentTopView();
                if (currentView != null) {
                    currentView.showCompleteView();
                }
            }
        });
    }

    @Override
    public void setVisibility(final int visibility) {
        // Stored before the post so that views created meanwhile also start with this visibility.
        this.visibility = visibility;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (pendantViews) {
                    for (FloatPendantView pendantView : pendantViews) {
                        if (pendantView != null) {
                            pendantView.setVisibility(visibility);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setOnClickListener(@Nullable final View.OnClickListener listener) {
        // Kept for future views as well as applied to the current ones.
        clickListener = listener;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (pendantViews) {
                    for (FloatPendantView pendantView : pendantViews) {
                        if (pendantView != null) {
                            pendantView.setOnClickListener(listener);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setWindowFocusChangedListener(IFloatViewWindowFocusListener focusListener) {
        // The per-view focus listener set in createPendantView forwards to this; while it is null,
        // focus changes are ignored.
        windowFocusListener = focusListener;
    }

    @Override
    public String getPage() {
        // Returns null when no view is on top.
        FloatPendantView currentView = getCurrentTopView();
        if (currentView != null) {
            return currentView.getPage();
        }
        return null;
    }

    @Override
    public void showTreasureTips(final String tips, final boolean isCentered) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FloatPendantView currentView = getCurrentTopView();
                if (currentView != null) {
                    currentView.showTreasureTips(tips, isCentered);
                }
            }
        });
    }

    @Override
    public void playOpenTreasureBoxAnimation(final String sceneKey, final Animator.AnimatorListener animatorListener) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FloatPendantView currentView = getCurrentTopView();
                if (currentView != null) {
                    currentView.playOpenTreasureBoxAnimation(sceneKey, animatorListener);
                }
            }
        });
    }

    @Override
    public void playLoadingTreasureBoxAnimation(final Animator.AnimatorListener listener) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FloatPendantView currentView = getCurrentTopView();
                if (currentView != null) {
                    currentView.playLoadingTreasureBoxAnimation(listener);
                }
            }
        });
    }

    @Override
    public void hideTreasureTips() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FloatPendantView currentView = getCurrentTopView();
                if (currentView != null) {
                    currentView.hideTreasureTips();
                }
            }
        });
    }

    @Override
    public boolean isPlayingOpenEggAnimation() {
        FloatPendantView currentView = getCurrentTopView();
        return currentView != null && currentView.isPlayingOpenEggAnimation();
    }

    @Override
    public void setAdProgress(float progress) {
        // Unlike most methods here, the ad methods touch the view directly on the caller's thread.
        FloatPendantView currentView = getCurrentTopView();

        if (currentView != null) {
            currentView.setAdProgress(progress);
        }
    }

    @Override
    public void setAdBottomText(final String str) {
        FloatPendantView currentView = getCurrentTopView();

        if (currentView != null) {
            currentView.setAdBottomText(str);
        }
    }

    @Override
    public void showAdOpenAnimation() {
        FloatPendantView currentView = getCurrentTopView();

        if (currentView != null) {
            currentView.showAdOpenAnimation();
        }
    }

    @Override
    public void showAdTips(String tips, long tipDuration) {
        // Null or empty tips are ignored; anything else goes to the top view's showTips on the
        // caller's thread.
        if (TextUtils.isEmpty(tips)) {
            return;
        }
        FloatPendantView currentView = getCurrentTopView();
        if (currentView != null) {
            currentView.showTips(tips, tipDuration);
        }
    }

    @Override
    public void showTips(final String tips, final long duration) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FloatPendantView currentView = getCurrentTopView();
                if (currentView != null) {
                    currentView.showTips(tips, duration);
                }
            }
        });
    }

    @Override
    public void hideTips() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FloatPendantView currentView = getCurrentTopView();
                if (currentView != null) {
                    currentView.hideTips();
                }
            }
        });
    }

    @Override
    public void showBottomText(final String text) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FloatPendantView currentView = getCurrentTopView();
                if (currentView != null) {
                    currentView.showBottomText(text);
                }
            }
        });
    }

    @Override
    public void hideBottomText() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FloatPendantView currentView = getCurrentTopView();
                if (currentView != null) {
                    currentView.hideBottomText();
                }
            }
        });
    }

    @Override
    public void hideLoadingTreasureBoxAnimation() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FloatPendantView currentView = getCurrentTopView();
                if (currentView != null) {
                    currentView.hideLoadingTreasureBoxAnimation();
                }
            }
        });
    }

    @Override
    public void showNotActivatedView() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FloatPendantView currentView = getCurrentTopView();
                if (currentView != null) {
                    currentView.showNotActivatedView();
                }
            }
        });
    }

    public boolean isFromLuckyCat() {
        boolean res = false;
        View topView = getCurrentTopView();
        if (topView != null) {
            // Counts as true only when the top view's tag is a Map whose "is_from_luckycat" entry
            // equals "1".
            if(topView.getTag() instanceof Map){
                Map temp = (Map) topView.getTag();
                if(temp.get("is_from_luckycat") != null && "1".contentEquals((String)temp.get("is_from_luckycat"))){
                    res = true;
                }
            }
        }
        return res;
    }

    public String getTaskKey() {
        String taskKey = null;
        View topView = getCurrentTopView();
        if (topView != null) {
            if(topView.getTag() instanceof Map){
                Map temp = (Map) topView.getTag();
                // Null when there is no top view, the tag is not a Map, or the key is absent.
                taskKey = (String)temp.get("task_key");
            }
        }
        return taskKey;
    }

    public Context getTopViewContext() {
        Context ctx = null;
        View topView = getCurrentTopView();
        if(topView != null){
            // The context of the current top view, or null when none qualifies.
            ctx = topView.getContext();
        }
        return ctx;
    }
}
