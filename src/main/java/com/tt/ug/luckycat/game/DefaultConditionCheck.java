/*
 * ConditionCheck implementation whose isEnabled reports true in every case.
 */
package com.tt.ug.luckycat.game;

public class DefaultConditionCheck implements ConditionCheck {

    @Override
    public boolean isEnabled() {
        return true;
    }

}
