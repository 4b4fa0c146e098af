/*
 * Factory methods for activity transitions: a fade for window content, and a combined bounds,
 * image and title-scale animation for shared elements. Each call returns a new transition
 * configured with the given duration in milliseconds.
 */
package com.dramerio.redrawkeyboard.app.details.transition;

import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.animation.DecelerateInterpolator;

public class TransitionUtils {

    /**
     * A fade that leaves the system bars alone, so they do not flash during the transition.
     */
    public static Transition makeEnterTransition(long duration) {
        Transition fade = new Fade();
        // Excluding the status and navigation bar backgrounds keeps them from fading along with
        // the content.
        fade.excludeTarget(android.R.id.statusBarBackground, true);
        fade.excludeTarget(android.R.id.navigationBarBackground, true);
        fade.setDuration(duration);
        return fade;
    }

    /**
     * Moves and resizes the shared image; the title named titleTransitionName also moves with its
     * scale, so its text grows or shrinks smoothly.
     */
    public static Transition makeSharedElementEnterTransition(long duration, String titleTransitionName) {
        TransitionSet set = new TransitionSet();
        // All three child transitions run at the same time rather than one after another.
        set.setOrdering(TransitionSet.ORDERING_TOGETHER);
        set.addTransition(new ChangeBounds());
        // ChangeImageTransform animates the image matrix, so the picture's scaling changes
        // smoothly along with the view bounds.
        set.addTransition(new ChangeImageTransform());
        // This transform is limited to the view with this transition name. Only the title gets its
        // scale animated, while other shared elements get bounds and image changes only.
        set.addTransition(new ChangeTransform().addTarget(titleTransitionName));
        // Set on the whole TransitionSet, the interpolator and duration apply to every child
        // transition.
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(duration);
        return set;
    }
}
