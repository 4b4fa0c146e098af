package com.dramerio.redrawkeyboard.inputmethod.components;

/**
 * Callback used to request loading the keyboard menu.
 */
public interface DisplayKeyboardMenuListener {
    /**
     * Called to load the keyboard menu.
     */
    void onLoadKeyboardMenu();
}
