/*
 * Holds one background choice: a name, three shades each for fill and text, and an optional image
 * drawable controlled by a private flag. getBackground and isBackgroundImage both need the flag
 * set and a non-null drawable. setBackgroundSolid therefore falls back to the base colour without
 * dropping the drawable.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.background;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class CustomBackground {

    public String name;

    public int baseColor;
    public int lightColor;
    public int darkColor;

    public int baseFontColor;
    public int lightFontColor;
    public int darkFontColor;

    /**
     * Set only by setBackgroundImage and cleared by setBackgroundSolid; it stays true even when
     * the drawable passed in was null.
     */
    private boolean mIsBackgroundImage;
    public Drawable backgroundImage;

    public CustomBackground(String name,
                            int baseColor,
                            int lightColor,
                            int darkColor,
                            int baseFontColor,
                            int lightFontColor,
                            int darkFontColor) {
        this.name = name;

        this.baseColor = baseColor;
        this.lightColor = lightColor;
        this.darkColor = darkColor;

        this.baseFontColor = baseFontColor;
        this.lightFontColor = lightFontColor;
        this.darkFontColor = darkFontColor;
    }

    /**
     * Copies every field; the drawable is shared by reference, so both objects point at the same
     * Drawable.
     */
    public CustomBackground(CustomBackground background) {
        this.name = background.name;

        this.baseColor = background.baseColor;
        this.lightColor = background.lightColor;
        this.darkColor = background.darkColor;

        this.baseFontColor = background.baseFontColor;
        this.lightFontColor = background.lightFontColor;
        this.darkFontColor = background.darkFontColor;

        this.backgroundImage = background.backgroundImage;
        this.mIsBackgroundImage = background.mIsBackgroundImage;
    }

    public void setBackgroundSolid() {
        mIsBackgroundImage = false;
    }

    public Drawable getBackground() {
        if (mIsBackgroundImage && backgroundImage != null) {
            return backgroundImage;
        }

        // A new ColorDrawable of the base colour is built on each call that finds no usable image.
        return new ColorDrawable(baseColor);
    }

    public boolean isBackgroundImage() {
        return backgroundImage != null && mIsBackgroundImage;
    }

    /**
     * A null drawable still sets the flag, but isBackgroundImage then reports false and
     * getBackground returns the base colour.
     */
    public void setBackgroundImage(Drawable drawable) {

        backgroundImage = drawable;
        mIsBackgroundImage = true;
    }
}
