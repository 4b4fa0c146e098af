/*
 * Reads the gesture trail colour and width from the main keyboard view's attributes; both are 0
 * when missing, and a colour of 0 is fully transparent.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.TypedArray;

import com.android.inputmethod.latin.R;

public final class GestureTrailDrawingParams {
    /**
     * Not final, so it can be changed after construction; drawPreview reads it on every draw.
     */
    public int mTrailColor;
    public final float mTrailWidth;

    public GestureTrailDrawingParams(final TypedArray mainKeyboardViewAttr) {
        mTrailColor = mainKeyboardViewAttr.getColor(
                R.styleable.MainKeyboardView_gestureTrailColor, 0);
        mTrailWidth = mainKeyboardViewAttr.getDimension(
                R.styleable.MainKeyboardView_gestureTrailWidth, 0);
    }
}
