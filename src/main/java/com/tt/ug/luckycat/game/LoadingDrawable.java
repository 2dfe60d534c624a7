/*
 * Stacks a circle icon and an indeterminate circular progress drawable as two layers, and exposes
 * an on/off switch that forwards to whichever drawable getCurrent returns.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bytedance.ug.sdk.luckycat.impl.view.loading.IndeterminateCircularProgressDrawable;

public class LoadingDrawable
        extends LayeredDrawable
        implements ToggleControl, TintableDrawable2 {

    public LoadingDrawable(@NonNull Context context) {
        super(
                new Drawable[] {
                        new CircleIconDrawable(context),
                        new IndeterminateCircularProgressDrawable(context)
                }
        );
    }

    @Override
    public boolean isEnabled() {
        return getCurrentController().isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        getCurrentController().setEnabled(enabled);
    }

    @NonNull
    private ToggleControl getCurrentController() {
        // The drawable that getCurrent returns must implement ToggleControl; otherwise this cast
        // throws ClassCastException on every isEnabled or setEnabled call.
        return (ToggleControl)getCurrent();
    }
}
