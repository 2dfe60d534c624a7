/*
 * A FrameLayout that follows the finger inside its parent, keeps its position within configurable
 * limits, tells taps from drags, and on release animates to a computed target. onTouch routes
 * DOWN, MOVE and UP to the overridable hooks onTouchDown, onTouchMove and onTouchUp. The down
 * coordinates, the down time and the dragged flag carry state between those hooks. setPosition
 * holds a requested position until the first layout, because clamping needs the parent's size, and
 * setDragBounds re-clamps the current position against new limits. Subclasses can tune behaviour
 * through canDrag, shouldSnapToEdge, getAdditionalHeight and getMaxDragX.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.bytedance.ug.sdk.luckycat.utils.Logger;

public class DraggableFrameLayout extends FrameLayout implements View.OnTouchListener {

    /**
     * Longest time in milliseconds between down and up for a release to count as a click in
     * isClick.
     */
    public static final int CLICK_TIMEOUT_MS = 250;
    private Context context;
    protected boolean dragged = false;
    /**
     * Scaled system touch slop in pixels; movement within this distance still counts as a tap.
     */
    protected int touchSlop;
    protected float downRawX;
    protected float downRawY;
    /**
     * Difference between the view's position and the finger's raw position at down, so the view
     * keeps the same grip point while it moves.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private long touchDownTime;
    /**
     * Position requested through setPosition before the first layout; onLayout applies it once.
     */
    private float pendingX;
    private float pendingY;
    private boolean laidOut;

    /**
     * Smallest X the view may take, used both while dragging and in applyPosition.
     */
    private float leftLimit;
    /**
     * Destination computed in onTouchUp and read by animateToTarget.
     */
    float targetX;
    float targetY;

    private float topLimit;
    /**
     * Minimum gaps kept to the parent's right and bottom edges.
     */
    private float rightMargin;
    private float bottomMargin;
    protected OnPositionChangedListener positionListener;

    public DraggableFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public DraggableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DraggableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected boolean canDrag() {
        return true;
    }

    protected void init(Context context) {
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        registerTouchListener();
    }

    protected void registerTouchListener() {
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A null event is left unconsumed.
        if (event == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownTime = System.currentTimeMillis();
                downRawX = event.getRawX();
                downRawY = event.getRawY();

                // Example: view at X 100 and finger at raw X 160 give an offset of -60, so a later
                // raw X of 200 moves the view to 140.
                touchOffsetX = getX() - event.getRawX();
                touchOffsetY = getY() - event.getRawY();

                // Stops ancestors such as scroll containers from taking over the gesture, so MOVE
                // and UP keep arriving here.
                getParent().requestDisallowInterceptTouchEvent(true);
                onTouchDown(view, event);
                // Consuming DOWN is what makes the following MOVE and UP events reach this
                // listener.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                final View currentPendant = view;
                //自己处理onTouchEvent事件
                final View parent = (View) currentPendant.getParent();
                final int parentHeight = parent.getHeight();
                final int parentWidth = parent.getWidth();

                float newX = event.getRawX() + touchOffsetX;
                // Lower clamp: X is never below 0 or leftLimit, whichever is larger.
                newX = Math.max(0, Math.max(newX, leftLimit));
                Logger.d("dev_test",""+parentWidth+"  "+currentPendant.getWidth()+"  "+rightMargin);

                // Upper clamp. Example: a parent 1080 wide, a view 200 wide and rightMargin 0
                // allow an X of at most 880.
                newX = Math.min(newX, parentWidth - currentPendant.getWidth() - rightMargin);
                // X changes only while it is at or below getMaxDragX; past that, X stays put and Y
                // still follows the finger.
                if (canDrag() && newX <= getMaxDragX()) {
                    setX(newX);
                }

                float newY = event.getRawY() + touchOffsetY;
                newY = Math.max(0, Math.max(newY, topLimit));
                // The bottom clamp here subtracts getAdditionalHeight but not bottomMargin.
                newY = Math.min(newY, parentHeight - currentPendant.getHeight() - getAdditionalHeight());
                if (canDrag()) {
                    setY(newY);
                }
                // Runs even when canDrag is false and receives the clamped coordinates, not the
                // raw ones.
                onTouchMove(view, event, newX, newY);
                break;
            }
            case MotionEvent.ACTION_UP: {
                getParent().requestDisallowInterceptTouchEvent(false);
                return onTouchUp(view, event);
            }
            default:
                // Other actions, such as CANCEL, fall back to the View's own onTouchEvent
                // handling.
                return super.onTouchEvent(event);
        }

        return true;
    }

    protected void onTouchDown(View view, MotionEvent event) {
        this.dragged = false;
    }

    protected void onTouchMove(View view, MotionEvent event, float newX, float newY) {
        if (isMovedBeyondSlop(event)) {
            // User is dragging the pendant
            dragged = true;
        }
    }

    protected boolean isMovedBeyondSlop(MotionEvent event) {
        // Either axis moving past the slop is enough to count as a drag.
        return Math.abs(downRawX - event.getRawX()) > touchSlop || Math.abs(downRawY - event.getRawY()) > touchSlop;
    }

    protected boolean isClick(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();

        float deltaX = x - downRawX;
        float deltaY = y - downRawY;
        // Both axes must stay strictly under the slop and the release must come within
        // CLICK_TIMEOUT_MS; performClick then calls the click listener and its result is returned.
        if (Math.abs(deltaX) < touchSlop && Math.abs(deltaY) < touchSlop
                && (System.currentTimeMillis() - touchDownTime < CLICK_TIMEOUT_MS)) {
            return performClick();
        }
        return false;
    }

    /**
     * Returns true for a click. For any other release it computes the snap target, then returns
     * false.
     */
    protected boolean onTouchUp(View view, MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();

        float deltaX = rawX - downRawX;
        float deltaY = rawY - downRawY;

        boolean retValue;
        if (isClick(event)) {
            // 点击事件不做处理，也不影响其他
            return true;
        } else {
            //  处理吸边
            final View floatView = view;
            final View parent = ((View) view.getParent());

            float currentX = floatView.getX();
            float currentY = floatView.getY();

            targetX = parent.getLeft();
            // Example: parent left 0, parent width 1080, view width 200 and leftLimit 40 give
            // min(880, 0) + 40 = 40, so the target X is the left side offset by leftLimit.
            targetX = Math.min(parent.getWidth() - floatView.getWidth(), targetX) + leftLimit;
            // Y keeps its current value unless it breaks the top or bottom limit below.
            targetY = currentY;
            //保证View不超出屏幕上限
            if (floatView.getY() + parent.getTop() < topLimit) {
                targetY = parent.getTop() + topLimit;
            }
            //保证View不超出屏幕下限
            if (parent.getBottom() - floatView.getY() - floatView.getHeight() - getAdditionalHeight() < bottomMargin) {
                targetY = parent.getBottom() - floatView.getHeight() - getAdditionalHeight() - bottomMargin;
            }

            // The listener gets the final target before the animation starts, not the position at
            // release.
            if (shouldSnapToEdge()) {
                if (positionListener != null) {
                    positionListener.onPositionChanged(
                            DraggableFrameLayout.this,
                            targetX, targetY);
                }
                animateToTarget(floatView);
            }
            // A non-click release is reported as not consumed.
            retValue = false;
        }
        Logger.d("MovableFAB", "ACTION_UP");
        return retValue;
    }

    protected boolean shouldSnapToEdge() {
        return true;
    }

    protected void animateToTarget(View floatView) {
        // A 200 ms decelerating animation moves both axes to the target together.
        floatView.animate()
                .x(targetX)
                .y(targetY)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(200)
                .start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first layout applies the pending position; later layouts leave the position
        // alone.
        boolean firstTimeLayout = !laidOut;
        laidOut = true;
        if (firstTimeLayout) {
            setPosition(pendingX, pendingY);
        }
    }

    public void setPosition(float x, float y) {
        // Before the first layout the values are only stored; after it they are clamped and
        // applied at once.
        if (!laidOut) {
            pendingX = x;
            pendingY = y;
        } else {
            applyPosition(x, y);
        }
    }

    protected void applyPosition(float x, float y) {
        View parent = (View) getParent();
        // Without a parent there is nothing to clamp against, so the call does nothing.
        if (parent == null) {
            return;
        }

        float targetX = x;
        // The left limit is checked after the right margin, so leftLimit wins when the view is too
        // wide for both. Example: parent 300, view 280, rightMargin 20 and leftLimit 40 give 40.
        if (parent.getWidth() - getWidth() - x < rightMargin) {
            targetX = parent.getWidth() - rightMargin - getWidth();
        }
        if (x < leftLimit) {
            targetX = leftLimit;
        }
        float targetY = y;
        if (parent.getHeight() - getHeight() - getAdditionalHeight() - y < bottomMargin) {
            targetY = parent.getHeight() - bottomMargin - getHeight() - getAdditionalHeight();
        }
        // Likewise topLimit wins over the bottom margin when both are broken.
        if (y < topLimit) {
            targetY = topLimit;
        }

        // The X cap applies here as it does while dragging; Y is always set.
        if (targetX <= getMaxDragX()) {
            setX(targetX);
        }
        setY(targetY);

    }

    public void setDragBounds(float leftLimit, float topLimit, float rightMargin, float bottomMargin) {
        this.leftLimit = leftLimit;
        this.topLimit = topLimit;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;

        // Re-clamps the view where it stands so the new limits take effect without a drag.
        applyPosition(getX(), getY());
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.positionListener = listener;
    }

    protected int getAdditionalHeight() {
        return 0;
    }

    protected float getMaxDragX() {
        // The default is a very large value, so the X cap has no effect unless a subclass
        // overrides this.
        return 2.1474836E9F;
    }

    public interface OnPositionChangedListener {
        void onPositionChanged(View sender, float newX, float newY);
    }
}
