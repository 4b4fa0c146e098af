/*
 * Holds a custom theme's background, key shape, key colours, label colours and transparency, and
 * derives the text colour for each key state from them. When the key shape has a visible
 * background, fonts come from the key colour set, with light and dark swapped between normal and
 * pressed. Otherwise they fall back to the background's font colours.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard;

import com.dramerio.redrawkeyboard.app.customkeyboard.background.CustomBackground;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.CustomKeyColors;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.CustomKeyLabelColors;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.shape.CustomKeyShape;

public class CustomThemeScheme {
    /**
     * From this transparency up, normal and functional fonts ignore the key colours. At 69 a
     * visible light key uses keyColor.lightFontColor, while at 70 it uses
     * background.baseFontColor.
     */
    private static final int TRANSPARENCY_VISIBLE = 70;

    public CustomBackground background;
    public CustomKeyShape keyShape;
    public CustomKeyColors keyColor;
    public CustomKeyLabelColors keyLabelColor;
    public int transparency;

    public int getLabelColor() {
        return keyLabelColor.baseColor;
    }

    public int getNormalFont() {
        if (keyShape.backgroundVisible && transparency < TRANSPARENCY_VISIBLE) {
            if (keyShape.backgroundLight) {
                return keyColor.lightFontColor;
            } else {
                return keyColor.darkFontColor;
            }
        }

        return background.baseFontColor;
    }

    /**
     * Unlike the normal font, this ignores transparency and uses the opposite light/dark colour
     * for contrast when pressed.
     */
    public int getPressedFont() {
        if (keyShape.backgroundVisible) {
            if (keyShape.backgroundLight) {
                return keyColor.darkFontColor;
            } else {
                return keyColor.lightFontColor;
            }
        }

        return background.baseFontColor;
    }

    public int getFunctionalFont() {
        if (keyShape.backgroundVisible && transparency < TRANSPARENCY_VISIBLE) {
            return keyColor.baseFontColor;
        }

        return background.baseFontColor;
    }

    public int getPopupFont() {
        return background.lightFontColor;
    }

    /**
     * Matches the pressed and normal rules without the transparency check, but falls back to the
     * background's light font colour.
     */
    public int getMoreNormalFont() {
        if (keyShape.backgroundVisible) {
            if (keyShape.backgroundLight) {
                return keyColor.lightFontColor;
            } else {
                return keyColor.darkFontColor;
            }
        }

        return background.lightFontColor;
    }

    public int getMorePressedFont() {
        if (keyShape.backgroundVisible) {
            if (keyShape.backgroundLight) {
                return keyColor.darkFontColor;
            } else {
                return keyColor.lightFontColor;
            }
        }

        return background.lightFontColor;
    }
}
