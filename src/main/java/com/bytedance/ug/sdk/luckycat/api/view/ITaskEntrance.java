package com.bytedance.ug.sdk.luckycat.api.view;

import android.view.View;

/**
 * A task entrance view (sign-in, meal, treasure, app) that the host places on its screen.
 */
public interface ITaskEntrance {
    /**
     * Adds the entrance to the Activity's content view at the given position.
     */
    void create(float x, float y);

    void refresh();

    void destroy();

    /**
     * The entrance's view, for a host that wants to place or measure it itself.
     */
    View getView();
}
