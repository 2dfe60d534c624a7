/*
 * Yes/no switch; PedometerSettings.isSwitchEnabled asks it and defaults to true when none is set.
 */
package com.tt.ug.luckycat.game;

public interface ConditionCheck {
    boolean isEnabled();
}
