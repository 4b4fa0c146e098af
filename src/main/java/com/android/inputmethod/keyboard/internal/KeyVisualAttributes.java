/*
 * Holds label text styling that callers read directly; the two sizes stay 0 until updateParams
 * scales them from a key height.
 */
package com.android.inputmethod.keyboard.internal;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Text sizes, colour and typeface of key labels, sized from the keyboard's key height.
 */
public final class KeyVisualAttributes {
    private static final float LETTER_SIZE_RATIO = 0.5f;
    private static final float LABEL_SIZE_RATIO = 0.33f;

    public Typeface mTypeface = Typeface.DEFAULT;
    public int mLetterSize;
    public int mLabelSize;
    public int mTextColor = Color.BLACK;

    public void updateParams(final int keyHeight) {
        // Example: a key height of 120 gives letters of 60 and labels of 39, since 39.6 is cut to
        // an int.
        mLetterSize = (int) (keyHeight * LETTER_SIZE_RATIO);
        mLabelSize = (int) (keyHeight * LABEL_SIZE_RATIO);
    }
}
