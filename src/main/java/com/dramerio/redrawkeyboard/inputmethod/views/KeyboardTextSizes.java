/*
 * Holds four text sizes (character, label, hint and preview). They are fixed at construction and
 * read back through getters, and the code gives the floats no unit.
 */
package com.dramerio.redrawkeyboard.inputmethod.views;

public class KeyboardTextSizes {
    private final float mCharTextSize;
    private final float mLabelTextSize;
    private final float mHintTextSize;
    private final float mPreviewTextSize;

    public KeyboardTextSizes(final float charTextSize, final float labelTextSize,
                             final float hintTextSize, final float previewTextSize) {
        mCharTextSize = charTextSize;
        mLabelTextSize = labelTextSize;
        mHintTextSize = hintTextSize;
        mPreviewTextSize =previewTextSize;
    }

    public float getCharTextSize() {
        return mCharTextSize;
    }

    public float getLabelTextSize() {
        return mLabelTextSize;
    }

    public float getHintTextSize() {
        return mHintTextSize;
    }

    public float getPreviewTextSize() {
        return mPreviewTextSize;
    }
}
