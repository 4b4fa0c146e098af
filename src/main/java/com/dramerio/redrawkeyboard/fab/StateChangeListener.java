/*
 * Callback pair for reporting that a menu has opened or closed.
 */
package com.dramerio.redrawkeyboard.fab;

public interface StateChangeListener {

    void onMenuOpened();

    void onMenuClosed();

}
