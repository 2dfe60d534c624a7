/*
 * A one-method contract: callers invoke refresh() on any implementer.
 */
package com.tt.ug.luckycat.game;

public interface Refreshable {

    void refresh();
}
