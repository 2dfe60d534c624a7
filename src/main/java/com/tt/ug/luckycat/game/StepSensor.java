package com.tt.ug.luckycat.game;

import android.content.Context;

/**
 * Common contract for the system and brand step sensors that PedometerManager initializes, selects
 * between and reads from.
 */
public interface StepSensor {
    void init(Context context);

    boolean isAvailable();

    int getStepCount();

    void registerListener(StepListener listener);

    void stop();

    int getLegacyStepCount();
}
