package com.tt.ug.luckycat.game;

/**
 * Receives step counts; PedometerManager.startMonitor wraps one to deliver the active sensor's
 * count.
 */
public interface StepListener {

    void onStepCount(int count);

}
