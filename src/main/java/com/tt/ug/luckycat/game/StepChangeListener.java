package com.tt.ug.luckycat.game;

/**
 * Single-method callback that is handed a step count as an int.
 */
public interface StepChangeListener {

    void onStepChanged(int count);
}
