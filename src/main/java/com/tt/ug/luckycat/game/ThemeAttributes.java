package com.tt.ug.luckycat.game;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

/**
 * Reads one attribute from a context's theme as a color or a float, returning the given default
 * when the theme has no usable value. Each method requests a one-element attribute array, reads
 * index 0, and recycles the TypedArray in a finally block so it is released even when the read
 * throws.
 */
public class ThemeAttributes {
    private ThemeAttributes() {
        // No instances.
    }

    @ColorInt
    public static int getThemeColor(@AttrRes final int id, @ColorInt final int defaultValue, @NonNull final Context context) {
        final TypedArray a;
        a = context.obtainStyledAttributes(new int[]{id});
        try {
            return a.getColor(0, defaultValue);
        } finally {
            a.recycle();
        }
    }

    public static float getThemeFloat(@AttrRes final int id, final float defaultValue, @NonNull final Context context) {
        final TypedArray a;
        a = context.obtainStyledAttributes(new int[]{id});
        try {
            return a.getFloat(0, defaultValue);
        } finally {
            a.recycle();
        }
    }
}
