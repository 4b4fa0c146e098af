/*
 * Thin static wrappers that route resource lookups, view backgrounds and attachment checks through
 * the AndroidX compat helpers, tint a floating action button's ripple, and start an activity for a
 * result with shared-element scene transitions. None of the methods keep state; each call is
 * independent.
 */
package com.dramerio.redrawkeyboard.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import com.dramerio.redrawkeyboard.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class Compat {

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static void setViewBackgroundDrawable(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }

    public static boolean isAttachedToWindow(View view) {
        return ViewCompat.isAttachedToWindow(view);
    }

    /**
     * The ripple takes the icon color, so it shows on the accent background of the button.
     */
    public static void setFabRippleColor(FloatingActionButton fab) {
        // Resolved through getColor above, using the button's own context.
        fab.setRippleColor(getColor(fab.getContext(), R.color.fabPrimary));
    }

    public static void startActivityWithTransition(Activity activity, Intent intent, int requestCode,
                                                   View image, String imageName) {
        // Pairs the view with the transition name that the started activity must give its matching
        // view; the result comes back to this activity's onActivityResult under requestCode.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity, Pair.create(image, imageName));
        ActivityCompat.startActivityForResult(activity, intent, requestCode, options.toBundle());
    }

    public static void startActivityWithTransition(Activity activity, Intent intent, int requestCode,
                                                   View image, View title, String imageName, String titleName) {
        // Same as the single-view overload, with the title view as a second shared element; both
        // names must match views in the target activity.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity, Pair.create(image, imageName), Pair.create(title, titleName));
        ActivityCompat.startActivityForResult(activity, intent, requestCode, options.toBundle());
    }
}
