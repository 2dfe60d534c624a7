/*
 * Runs onThrottledClick, then ignores further clicks for 500 ms. The flag is static, so one click
 * blocks every listener of this type until the runnable posted on the clicked view resets it.
 */
package com.tt.ug.luckycat.game;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {

    static boolean clickEnabled = true;
    private static final Runnable RESET_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            clickEnabled = true;
        }
    };

    @Override
    public final void onClick(View v) {
        if (clickEnabled) {
            clickEnabled = false;
            v.postDelayed(RESET_RUNNABLE, 500);
            onThrottledClick(v);
        }
    }

    public abstract void onThrottledClick(View v);
}
