/*
 * Mutable record of key colours: base, light and dark fill shades plus base, light and dark font
 * shades. Its copy constructor duplicates all six ints, so later edits to the copy leave the
 * source unchanged.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.key.color;

public class CustomKeyColors {
    public int baseColor;
    public int lightColor;
    public int darkColor;

    public int baseFontColor;
    public int lightFontColor;
    public int darkFontColor;

    public CustomKeyColors(int baseColor,
                           int lightColor,
                           int darkColor,
                           int baseFontColor,
                           int lightFontColor,
                           int darkFontColor) {
        this.baseColor = baseColor;
        this.lightColor = lightColor;
        this.darkColor = darkColor;

        this.baseFontColor = baseFontColor;
        this.lightFontColor = lightFontColor;
        this.darkFontColor = darkFontColor;
    }

    /**
     * Field-for-field copy; every field is a primitive int, so the two objects share nothing
     * afterwards.
     */
    public CustomKeyColors(CustomKeyColors keyColor) {
        this.baseColor = keyColor.baseColor;
        this.lightColor = keyColor.lightColor;
        this.darkColor = keyColor.darkColor;

        this.baseFontColor = keyColor.baseFontColor;
        this.lightFontColor = keyColor.lightFontColor;
        this.darkFontColor = keyColor.darkFontColor;
    }
}
