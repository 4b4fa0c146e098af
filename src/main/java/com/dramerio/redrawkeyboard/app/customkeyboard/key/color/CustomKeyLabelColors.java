/*
 * Mutable record of six colour ints for key labels, laid out like the key colour record: base,
 * light and dark fill shades, then the matching font shades. The copy constructor duplicates all
 * six values.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.key.color;

public class CustomKeyLabelColors {
    public int baseColor;
    public int lightColor;
    public int darkColor;

    public int baseFontColor;
    public int lightFontColor;
    public int darkFontColor;

    public CustomKeyLabelColors(int baseColor,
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
     * Copies all six ints, so changing the new object never affects the one passed in; a null
     * argument throws NullPointerException.
     */
    public CustomKeyLabelColors(CustomKeyLabelColors keyColor) {
        this.baseColor = keyColor.baseColor;
        this.lightColor = keyColor.lightColor;
        this.darkColor = keyColor.darkColor;

        this.baseFontColor = keyColor.baseFontColor;
        this.lightFontColor = keyColor.lightFontColor;
        this.darkFontColor = keyColor.darkFontColor;
    }
}
