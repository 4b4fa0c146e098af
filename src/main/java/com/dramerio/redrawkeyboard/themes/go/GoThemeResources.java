/*
 * Holds a theme's loaded assets: Drawables for backgrounds, key backgrounds, popups and key
 * symbols, int colors for labels, swipe and preview text, plus a Bitmap for the background. Apart
 * from that Bitmap, the fields match GoThemeResourceIds by name but carry objects and colors
 * rather than ints.
 */
package com.dramerio.redrawkeyboard.themes.go;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

class GoThemeResources {
    public Bitmap backgroundBitmap;
    public Drawable backgroundDrawable;
    public Drawable landscapeBackgroundDrawable;
    public Drawable keyBackgroundNormalDrawable;
    public Drawable keyBackgroundNormalPressedDrawable;
    public Drawable keyBackgroundFunctionalDrawable;
    public Drawable keyBackgroundFunctionalPressedDrawable;
    public Drawable popupBackgroundDrawable;
    public Drawable keyFeedbackBackgroundDrawable;
    public int normalKeyLabelColor;
    public int swipeColor;
    public int functionalKeyLabelColor;
    public int previewTextColor;
    public Drawable symbolSpaceDrawable;
    public Drawable symbolDeleteDrawable;
    public Drawable symbolShiftDrawable;
    public Drawable symbolShiftLockedDrawable;
    public Drawable symbolReturnDrawable;
    public Drawable symbolSearchDrawable;
    /**
     * Boxed, unlike the other colors, so null can mean no value was set, while an unset int field
     * reads as 0.
     */
    public Integer topMenuCenterButtonTextColor;
    public Integer candidateNormalColor;
}
