package com.tt.ug.luckycat.game;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;

/**
 * Layers drawn one over the other; the current drawable is the top layer.
 */
public class LayeredDrawable extends LayerDrawable {

    public LayeredDrawable(@NonNull Drawable[] layers) {
        super(layers);
    }

    @NonNull
    @Override
    public Drawable getCurrent() {
        return getDrawable(getNumberOfLayers() - 1);
    }
}
