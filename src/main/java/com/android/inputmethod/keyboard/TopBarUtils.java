/*
 * Tints top-bar icons with one flat color, either the current theme's top-bar functions color or a
 * color given by the caller, by setting a color filter on the drawable.
 */
package com.android.inputmethod.keyboard;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import com.dramerio.redrawkeyboard.themes.ThemeManager;

public class TopBarUtils
{
    public static Drawable applyFilterToIcon(Drawable myIcon)
    {
        int iColor = ThemeManager.getInstance().getCurrentTheme().topbar.topbarFunctionsColor;

        return applyFilterColorToIcon(myIcon, iColor);
    }

    public static Drawable applyFilterColorToIcon(Drawable myIcon, int iColor)
    {
        float iColorR = (float)((iColor & 0x00FF0000) / 0xFFFF);
        float iColorG = (float)((iColor & 0x0000FF00) / 0xFF);
        float iColorB = (float)((iColor & 0x000000FF));

        //the new color must replace the old one...
        ColorMatrix matrix = new ColorMatrix(new float[]{
                0, 0, 0, 0, iColorR,
                0, 0, 0, 0, iColorG,
                0, 0, 0, 0, iColorB,
                0, 0, 0, 1, 0
        });

        // The matrix zeroes the icon's own red, green and blue and adds the computed values as
        // constant offsets, while the last row passes alpha through, so the icon keeps its shape
        // and transparency but takes a single color. The filter is set on the drawable that was
        // passed in, and that same drawable is returned.
        myIcon.setColorFilter(new ColorMatrixColorFilter(matrix));

        return myIcon;
    }
}
