package com.tt.ug.luckycat.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;

/**
 * A tintable drawable that paints with one Paint and has an on/off state, {@link #enlarged}:
 * subclasses draw larger when it is on. Off at first.
 */
public abstract class StatefulIconDrawable extends TintableDrawable implements ToggleControl {

    /**
     * Subclasses read it in drawIcon; change it through setEnabled so the drawable redraws.
     */
    protected boolean enlarged;

    private Paint paint;

    @Override
    public boolean isEnabled() {
        return enlarged;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Redraws only on a real change, so repeated calls with the same state cost nothing.
        if (enlarged != enabled) {
            enlarged = enabled;
            invalidateSelf();
        }
    }

    @Override
    protected void onDrawContent(@NonNull Canvas canvas, int width, int height) {
        // The paint is made and configured once; alpha and the color filter are applied on each draw.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            configurePaint(paint);
        }
        // alpha is an inherited field, so a new alpha shows on the next draw without rebuilding
        // the paint.
        paint.setAlpha(alpha);
        paint.setColorFilter(resolveColorFilter());
        drawIcon(canvas, width, height, paint);
    }

    protected abstract void configurePaint(@NonNull Paint paint);

    protected abstract void drawIcon(@NonNull Canvas canvas, int width, int height, @NonNull Paint paint);
}
