package com.tt.ug.luckycat.game;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.TintAwareDrawable;

/**
 * Declares tint setters on top of TintAwareDrawable: a single color int, a ColorStateList that may
 * be null, and a blending mode that must not be null.
 */
public interface TintableDrawable2 extends TintAwareDrawable {
    void setTint(@ColorInt int tint);

    void setTintList(@Nullable ColorStateList tint);

    void setTintMode(@NonNull PorterDuff.Mode tintMode);
}
