package com.tt.ug.luckycat.game;

/**
 * Something that can be switched on or off and reports its current state.
 */
public interface ToggleControl {
    boolean isEnabled();

    void setEnabled(final boolean enabled);
}
