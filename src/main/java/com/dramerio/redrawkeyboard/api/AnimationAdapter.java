/*
 * Gives all three Animation.AnimationListener callbacks empty bodies; a subclass can be passed
 * anywhere an AnimationListener is expected.
 */
package com.dramerio.redrawkeyboard.api;

import android.view.animation.Animation;

/**
 * An animation listener that does nothing, so a subclass overrides only the callbacks it needs.
 */
public abstract class AnimationAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
