/*
 * Carries one keyboard input as an immutable value: either a typed character or functional key
 * code with its touch position and repeat flag, or a whole string of text. Both factories feed the
 * private constructor. getCode gives consumers a single int that prefers the code point over the
 * key code.
 */
package com.android.inputmethod.event;

/**
 * One input event from the keyboard: a code point or key code typed on a key, or a string of
 * text (a key that outputs several characters).
 */
public class Event {
    /**
     * -1 is outside the code point range, so it can never be confused with a typed character.
     */
    public static final int NOT_A_CODE_POINT = -1;
    public static final int NOT_A_KEY_CODE = 0;

    // The code point typed, or NOT_A_CODE_POINT when the key sends a key code or text.
    public final int mCodePoint;
    // A functional key code (Constants.CODE_*), or NOT_A_KEY_CODE for a plain character.
    public final int mKeyCode;
    public final int mX;
    public final int mY;
    public final CharSequence mText;
    public final boolean mIsKeyRepeat;

    private Event(final int codePoint, final int keyCode, final int x, final int y,
            final CharSequence text, final boolean isKeyRepeat) {
        mCodePoint = codePoint;
        mKeyCode = keyCode;
        mX = x;
        mY = y;
        mText = text;
        mIsKeyRepeat = isKeyRepeat;
    }

    public static Event createSoftwareKeypressEvent(final int codePoint, final int keyCode,
            final int x, final int y, final boolean isKeyRepeat) {
        return new Event(codePoint, keyCode, x, y, null, isKeyRepeat);
    }

    public static Event createSoftwareTextEvent(final CharSequence text, final int keyCode) {
        // Text events carry no touch position, so x and y are 0, and they are never key repeats.
        return new Event(NOT_A_CODE_POINT, keyCode, 0, 0, text, false);
    }

    /**
     * The code point of a character key, else the key code (for text, the code of the key that
     * sent it).
     */
    public int getCode() {
        // Example: a text event from a key with code K has code point -1, so getCode returns K.
        return mCodePoint != NOT_A_CODE_POINT ? mCodePoint : mKeyCode;
    }
}
