/*
 * Shared constants: enter and space use their character values, so they compare directly with
 * typed code points, and any coordinate below zero means no position.
 */
package com.android.inputmethod.latin.common;

public final class Constants {
    /**
     * Every negative value fails isValidCoordinate, not only this one.
     */
    public static final int NOT_A_COORDINATE = -1;

    public static final int CODE_ENTER = '\n';
    public static final int CODE_SPACE = ' ';

    // Key codes of the functional keys; they are negative so they never clash with a code point.
    public static final int CODE_SHIFT = -1;
    public static final int CODE_CAPSLOCK = -2;
    public static final int CODE_SWITCH_ALPHA_SYMBOL = -3;
    public static final int CODE_OUTPUT_TEXT = -4;
    public static final int CODE_DELETE = -5;
    public static final int CODE_SHORTCUT = -7;
    public static final int CODE_LANGUAGE_SWITCH = -10;
    public static final int CODE_EMOJI = -11;
    public static final int CODE_ALPHA_FROM_EMOJI = -14;
    public static final int CODE_UNSPECIFIED = -15;

    private Constants() {}

    public static boolean isValidCoordinate(final int coordinate) {
        // Detect {@link #NOT_A_COORDINATE} and the like.
        return coordinate >= 0;
    }
}
