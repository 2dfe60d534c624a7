package com.tt.ug.luckycat.game;

/**
 * Run by InitStateManager when initialization finishes or permission is denied, then dropped.
 */
public interface InitFinishCallback {
    void onInitFinished();
}
