package com.bytedance.ug.sdk.luckycat.impl.view.loading;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bytedance.ug.luckycat_pangle_sdk.R;
import com.tt.ug.luckycat.game.LoadingAnimators;
import com.tt.ug.luckycat.game.ThemeAttributes;
import com.tt.ug.luckycat.game.ToggleControl;

/**
 * A ring arc that grows, shrinks and turns while enabled, in a 48 dp box with a 4 dp stroke. The
 * colour is the theme's colorControlActivated, as the circle icon beside it.
 */
public class IndeterminateCircularProgressDrawable extends Drawable implements ToggleControl {
    private static final float VIEWPORT_SIZE = 48F;
    // Radius 19 around the centre, so the 4-unit stroke keeps 3 units from the edge.
    private static final RectF RING_BOUNDS = new RectF(5F, 5F, 43F, 43F);

    private final int intrinsicSizePx;
    @NonNull
    private final Paint paint;
    @NonNull
    private final Animator[] animators;
    private boolean enabled;

    // Set by the animators: the arc runs from start to end of the ring, moved on by offset (all as
    // fractions of a turn), and the whole ring is turned by rotation degrees.
    private float trimPathStart;
    private float trimPathEnd;
    private float trimPathOffset;
    private float rotation;

    public IndeterminateCircularProgressDrawable(@NonNull Context context) {
        // 48 dp in pixels, rounded; at density 3 this is 144 px.
        intrinsicSizePx = Math.round(VIEWPORT_SIZE * context.getResources().getDisplayMetrics().density);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // The width is in the 48-unit viewport, so draw() scales it with the bounds: 4 units are
        // 12 px at 144 px bounds.
        paint.setStrokeWidth(4F);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setColor(ThemeAttributes.getThemeColor(R.attr.colorControlActivated, 0xFF000000, context));
        animators = new Animator[] {
                LoadingAnimators.createTrimPathAnimator(this),
                LoadingAnimators.createRotationAnimator(this)
        };
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Starts the animation, or stops it and leaves the arc where it is.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // A repeated call leaves the animators untouched, so the same state set twice neither
        // restarts nor cancels them.
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        for (Animator animator : animators) {
            if (enabled) {
                animator.start();
            } else {
                animator.cancel();
            }
        }
    }

    public void setTrimPathStart(float trimPathStart) {
        this.trimPathStart = trimPathStart;
        invalidateSelf();
    }

    public void setTrimPathEnd(float trimPathEnd) {
        this.trimPathEnd = trimPathEnd;
        invalidateSelf();
    }

    public void setTrimPathOffset(float trimPathOffset) {
        this.trimPathOffset = trimPathOffset;
        invalidateSelf();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // Empty bounds would give a zero scale, so nothing is drawn.
        if (bounds.width() == 0 || bounds.height() == 0) {
            return;
        }
        // Translate, scale and rotate are undone by restoreToCount, so they never reach later
        // drawing on the caller's canvas.
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        // Maps the 48-unit viewport onto the bounds; bounds that are not square stretch the ring
        // into an oval.
        canvas.scale(bounds.width() / VIEWPORT_SIZE, bounds.height() / VIEWPORT_SIZE);
        canvas.rotate(rotation, VIEWPORT_SIZE / 2, VIEWPORT_SIZE / 2);
        // Angle 0 of the ring is at the top.
        float startAngle = 360F * (trimPathOffset + trimPathStart) - 90F;
        // Example: start 0.1 and end 0.6 give a sweep of 180 degrees, half the ring.
        float sweepAngle = 360F * (trimPathEnd - trimPathStart);
        // useCenter false draws only the stroke along the arc, with no lines to the centre.
        canvas.drawArc(RING_BOUNDS, startAngle, sweepAngle, false, paint);
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicSizePx;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicSizePx;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    /**
     * Only the arc's pixels are drawn and the rest of the bounds stays transparent.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
