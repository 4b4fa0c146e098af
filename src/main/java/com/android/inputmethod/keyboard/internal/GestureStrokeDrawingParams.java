/*
 * Reads the gesture sampling distance once from the main keyboard view's attributes, in pixels,
 * with 0 when the attribute is missing.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.TypedArray;

import com.android.inputmethod.latin.R;

public final class GestureStrokeDrawingParams {
    /** Stroke points closer than this to the previous one are not recorded. */
    public final float mMinSamplingDistance;

    public GestureStrokeDrawingParams(final TypedArray mainKeyboardViewAttr) {
        mMinSamplingDistance = mainKeyboardViewAttr.getDimension(
                R.styleable.MainKeyboardView_gestureSamplingMinimumDistance, 0);
    }
}
