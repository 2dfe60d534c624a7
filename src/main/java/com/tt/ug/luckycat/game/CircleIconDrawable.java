/*
 * Draws one fixed vector shape, filled with the theme's activated-control color and scaled to
 * whatever area the drawable is given. The shape is built once in static initialization in a 24 by
 * 24 coordinate space. drawIcon picks either that whole space or the inner square from 3 to 21,
 * depending on the inherited enlarged flag, and maps it onto the canvas through one reused Matrix
 * into one reused Path. Intrinsic width and height are equal: 48dp when enlarged, 42dp otherwise.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Dimension;
import android.support.annotation.NonNull;
import android.support.annotation.Px;

import com.bytedance.ug.luckycat_pangle_sdk.R;

public class CircleIconDrawable extends StatefulIconDrawable {
    private static final Path iconPath;

    /**
     * The full 0 to 24 coordinate space of iconPath, used when enlarged so the shape keeps its
     * surrounding margin.
     */
    private static final RectF viewportBounds;
    /**
     * Square from 3 to 21 that crops that margin away, so the shape fills more of the same area.
     */
    private static final RectF innerBounds;
    @Dimension(unit = Dimension.DP)
    private static final int WIDTH_DP = 42;
    @Dimension(unit = Dimension.DP)
    private static final int HEIGHT_DP = 48;

    @Px
    private final int intrinsicWidthPx;
    @Px
    private final int intrinsicHeightPx;
    @NonNull
    private final Path scaledPath;
    @NonNull
    private final Matrix matrix;

    public CircleIconDrawable(@NonNull final Context context) {
        scaledPath = new Path();
        matrix = new Matrix();
        final float density = context.getResources().getDisplayMetrics().density;
        // Rounded to whole pixels; at density 2.0 this gives 84px, and HEIGHT_DP gives 96px.
        intrinsicWidthPx = Math.round(WIDTH_DP * density);
        intrinsicHeightPx = Math.round(HEIGHT_DP * density);
        // Falls back to opaque black when the theme does not define colorControlActivated.
        setTint(ThemeAttributes.getThemeColor(R.attr.colorControlActivated, 0xFF000000, context));
    }

    @Px
    private int getIconSize() {
        // The icon is square, so both intrinsic getters return this one size, switching from the
        // width constant to the height constant when enlarged.
        if (enlarged) {
            return intrinsicHeightPx;
        }
        return intrinsicWidthPx;
    }

    @Px
    @Override
    public int getIntrinsicWidth() {
        return getIconSize();
    }

    @Px
    @Override
    public int getIntrinsicHeight() {
        return getIconSize();
    }

    @Override
    protected void configurePaint(@NonNull final Paint p) {
        p.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawIcon(@NonNull final Canvas canvas, final int width, final int height, @NonNull final Paint p) {
        final RectF r;
        r = enlarged ? viewportBounds : innerBounds;
        // The pre-translation runs before the scale: for innerBounds drawn at 84px, point (3,3)
        // moves to (0,0), and (21,21) moves to (18,18) and then scales by 84/18 to (84,84).
        // Unequal width and height stretch the shape unevenly.
        matrix.setScale(((float) width / r.width()), ((float) height / r.height()));
        matrix.preTranslate(-r.left, -r.top);
        // Writing into scaledPath leaves the shared static iconPath unchanged for every other
        // instance.
        iconPath.transform(matrix, scaledPath);
        canvas.drawPath(scaledPath, p);
    }

    static {
        iconPath = new Path();
        innerBounds = new RectF(3F, 3F, 21F, 21F);
        iconPath.moveTo(17.65F, 6.35F);
        iconPath.cubicTo(16.2F, 4.9F, 14.21F, 4F, 12F, 4F);
        iconPath.cubicTo(7.58F, 4F, 4.01F, 7.58F, 4.01F, 12F);
        iconPath.rCubicTo(0F, 4.42F, 3.57F, 8F, 7.99F, 8F);
        iconPath.rCubicTo(3.73F, 0F, 6.84F, -2.55F, 7.73F, -6F);
        iconPath.rLineTo(-2.08F, 0F);
        iconPath.cubicTo(16.83F, 16.33F, 14.61F, 18F, 12F, 18F);
        iconPath.cubicTo(8.69F, 18F, 6F, 15.31F, 6F, 12F);
        iconPath.cubicTo(6F, 8.69F, 8.69F, 6F, 12F, 6F);
        iconPath.rCubicTo(1.66F, 0F, 3.1F, 0.69F, 4.22F, 1.78F);
        iconPath.lineTo(13F, 11F);
        iconPath.rLineTo(7F, 0F);
        iconPath.lineTo(20F, 4F);
        iconPath.close();
        viewportBounds = new RectF(0F, 0F, 24F, 24F);
    }
}
