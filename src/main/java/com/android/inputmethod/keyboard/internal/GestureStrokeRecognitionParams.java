/*
 * Reads two gesture recognition thresholds once, at construction, from the main keyboard view's
 * attributes, each 0 when its attribute is missing. TypedArray.getDimension resolves the distance
 * to pixels.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.TypedArray;

import com.android.inputmethod.latin.R;

public final class GestureStrokeRecognitionParams {
    /** No gesture starts this long (ms) after a letter was typed. */
    public final int mStaticTimeThresholdAfterFastTyping;
    /** How far a finger must travel from its key before its stroke counts as a gesture. */
    public final float mStartDistance;

    public GestureStrokeRecognitionParams(final TypedArray mainKeyboardViewAttr) {
        mStaticTimeThresholdAfterFastTyping = mainKeyboardViewAttr.getInt(
                R.styleable.MainKeyboardView_gestureStaticTimeThresholdAfterFastTyping, 0);
        mStartDistance = mainKeyboardViewAttr.getDimension(
                R.styleable.MainKeyboardView_gestureStartDistance, 0);
    }
}
