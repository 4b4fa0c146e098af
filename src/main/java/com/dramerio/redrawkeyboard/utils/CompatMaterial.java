/*
 * Static one-line helpers for the status bar color, a view's transition name and elevation, and
 * the new-task flag of an intent.
 */
package com.dramerio.redrawkeyboard.utils;

import android.content.Intent;
import android.view.View;
import android.view.Window;

import androidx.core.view.ViewCompat;

public class CompatMaterial {

    public static void setStatusBarColor(Window window, int color) {
        window.setStatusBarColor(color);
    }

    public static void setViewTransitionName(View view, String transitionName) {
        ViewCompat.setTransitionName(view, transitionName);
    }

    public static void setElevation(View view, int dimenRes) {
        // getDimension turns the dimension resource into pixels for the current density, as a
        // float.
        ViewCompat.setElevation(view, view.getResources().getDimension(dimenRes));
    }

    public static void setIntentNewTaskFlag(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
