/*
 * Reads the key preview's offset, width and height in pixels from the main keyboard view's
 * attributes, each 0 when missing, and hands them out through getters.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.TypedArray;

import com.android.inputmethod.latin.R;

public final class KeyPreviewDrawParams {
    /** Offset of the preview (and of a more keys panel) from the key's top. */
    private final int mPreviewOffset;
    private final int mPreviewWidth;
    private final int mPreviewHeight;
    private final boolean mShowPopup = true;

    public KeyPreviewDrawParams(final TypedArray mainKeyboardViewAttr) {
        // getDimensionPixelOffset truncates to whole pixels, while getDimensionPixelSize below
        // rounds and gives at least 1 for a nonzero size.
        mPreviewOffset = mainKeyboardViewAttr.getDimensionPixelOffset(
                R.styleable.MainKeyboardView_keyPreviewOffset, 0);
        mPreviewWidth = mainKeyboardViewAttr.getDimensionPixelSize(
                R.styleable.MainKeyboardView_keyPreviewWidth, 0);
        mPreviewHeight = mainKeyboardViewAttr.getDimensionPixelSize(
                R.styleable.MainKeyboardView_keyPreviewHeight, 0);
    }

    public boolean isPopupEnabled() {
        return mShowPopup;
    }

    public int getVisibleOffset() {
        return mPreviewOffset;
    }

    public int getVisibleWidth() {
        return mPreviewWidth;
    }

    public int getVisibleHeight() {
        return mPreviewHeight;
    }
}
