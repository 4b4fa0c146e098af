/*
 * Swaps ViewAnimationUtils.createCircularReveal for a plain radius animator, so a reveal started
 * in the Robolectric sandbox runs on the main looper's clock and still reaches its end.
 */
package com.dramerio.redrawkeyboard.demo;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The render thread's part of a circular reveal: under native graphics no render thread runs the
 * platform's reveal animator, so it would never end (and views hidden by it would stay shown); the
 * host runs it as a plain animator of the radius, with the duration and listeners the caller sets.
 */
@Implements(ViewAnimationUtils.class)
public class ShadowCircularReveal {

    @Implementation
    protected static Animator createCircularReveal(View view, int centerX, int centerY,
            float startRadius, float endRadius) {
        // The view and centre are unused; the caller's duration, listeners and start() apply to
        // this animator as usual.
        return ValueAnimator.ofFloat(startRadius, endRadius);
    }
}
