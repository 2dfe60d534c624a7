package com.tt.ug.luckycat.game;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Base drawable that stores alpha, an explicit color filter and a tint. Subclasses draw in
 * bounds-relative coordinates.
 */
public abstract class TintableDrawable extends Drawable implements TintableDrawable2 {

    /**
     * The alpha of this drawable.
     */
    @IntRange(from = 0, to = 255)
    protected int alpha = 255;

    /**
     * The explicitly set color filter.
     */
    @Nullable
    protected ColorFilter colorFilter;

    /**
     * The tint colors, resolved against the drawable state.
     */
    @Nullable
    protected ColorStateList tintList;

    /**
     * The tint mode used to merge the tint color and the base color.
     *
     * Defaults to {@link PorterDuff.Mode#SRC_IN}.
     */
    @NonNull
    protected PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    /**
     * A color filter generated from the tint color and tint mode.
     */
    @Nullable
    protected PorterDuffColorFilter tintColorFilter;

    /**
     * Constant state whose {@code newDrawable} returns this same drawable.
     */
    @NonNull
    private final TintConstantState constantState = new TintConstantState();

    TintableDrawable() {

    }

    @IntRange(from = 0, to = 255)
    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // Redraws only when alpha actually changes.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }
    }

    @Nullable
    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public void setTint(@ColorInt int tintColor) {
        setTintList(ColorStateList.valueOf(tintColor));
    }

    @Override
    public void setTintList(@Nullable ColorStateList tintList) {
        this.tintList = tintList;
        // Redraws only when the tint filter was rebuilt or cleared.
        if (updateTintColorFilter()) {
            invalidateSelf();
        }
    }

    @Override
    public void setTintMode(@NonNull PorterDuff.Mode tintMode) {
        this.tintMode = tintMode;
        if (updateTintColorFilter()) {
            invalidateSelf();
        }
    }

    @Override
    public boolean isStateful() {
        // Stateful only when the tint list varies by state, so state changes are ignored
        // otherwise.
        return tintList != null && tintList.isStateful();
    }

    @Override
    protected boolean onStateChange(@NonNull int[] state) {
        // Returns true, asking for a redraw, whenever a tint list is set, even if the resolved
        // color is unchanged.
        return updateTintColorFilter();
    }

    private boolean updateTintColorFilter() {

       // Clearing reports a change only if a filter existed before.
       if (tintList == null || tintMode == null) {
           boolean changed = tintColorFilter != null;
           tintColorFilter = null;
           return changed;
       }

       // A state the list does not cover falls back to transparent.
       int color = tintList.getColorForState(getState(), Color.TRANSPARENT);
       tintColorFilter = new PorterDuffColorFilter(color, tintMode);

       return true;
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, regardless of alpha or content.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final Rect bounds = getBounds();

        // Nothing is drawn for an empty width or height.
        if (bounds.width() == 0 || bounds.height() == 0) {
            return;
        }

        // The saved count undoes the translate and anything onDrawContent leaves on the canvas.
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        onDrawContent(canvas, bounds.width(), bounds.height());
        canvas.restoreToCount(save);
    }

    /**
     * @return the explicitly set color filter, or the tint color filter if none is set
     */
    @Nullable
    protected ColorFilter resolveColorFilter() {
        // An explicit color filter overrides the tint filter. Clearing it brings the tint back.
        return colorFilter != null ? colorFilter : tintColorFilter;
    }

    /**
     * Invoked by {@link #draw} with the canvas translated to the bounds' origin.
     * @param canvas
     * @param width
     * @param height
     */
    protected abstract void onDrawContent(@NonNull Canvas canvas, int width, int height);

    @NonNull
    @Override
    public ConstantState getConstantState() {
        // newDrawable returns this same instance, so every "copy" shares alpha, tint and bounds
        // with the original.
        return constantState;
    }

    class TintConstantState extends ConstantState {

        private TintConstantState() {
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        @NonNull
        @Override
        public Drawable newDrawable() {
            return TintableDrawable.this;
        }
    }
}
