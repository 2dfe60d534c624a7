package com.tt.ug.luckycat.game;

/**
 * Single-method callback that is handed a counted number of steps as an int.
 */
public interface StepCountObserver {

    void onStepCounted(int count);
}
