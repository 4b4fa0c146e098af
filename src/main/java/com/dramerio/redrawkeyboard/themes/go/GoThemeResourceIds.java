/*
 * Groups a package name with one int per drawable and color slot of a theme, and each int field
 * has a field of the same name in GoThemeResources. Being Serializable, a whole set can be written
 * out and read back through Java serialization, and since every field is a String or int nothing
 * nested needs serializing.
 */
package com.dramerio.redrawkeyboard.themes.go;

import java.io.Serializable;

class GoThemeResourceIds implements Serializable {
    public String packageName;
    public int backgroundDrawable;
    public int landscapeBackgroundDrawable;
    public int keyBackgroundNormalDrawable;
    public int keyBackgroundNormalPressedDrawable;
    public int keyBackgroundFunctionalDrawable;
    public int keyBackgroundFunctionalPressedDrawable;
    public int popupBackgroundDrawable;
    public int keyFeedbackBackgroundDrawable;
    public int normalKeyLabelColor;
    public int swipeColor;
    public int functionalKeyLabelColor;
    public int previewTextColor;
    public int symbolSpaceDrawable;
    public int symbolDeleteDrawable;
    public int symbolShiftDrawable;
    public int symbolShiftLockedDrawable;
    public int symbolReturnDrawable;
    public int symbolSearchDrawable;
    public int topMenuCenterButtonTextColor;
    public int candidateNormalColor;


}
