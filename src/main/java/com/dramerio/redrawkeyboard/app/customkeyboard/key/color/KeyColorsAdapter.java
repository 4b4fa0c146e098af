/*
 * Adapts the key colour choices to the shared colour-swatch adapter. It begins with the key colour
 * index stored by the theme manager and exposes each entry's base fill and base font colour.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.key.color;

import android.content.Context;

import com.dramerio.redrawkeyboard.app.customkeyboard.ColorsAdapter;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;

import java.util.List;

public class KeyColorsAdapter extends ColorsAdapter<CustomKeyColors> {

    public KeyColorsAdapter(Context context, List<CustomKeyColors> keyColors) {
        super(context, keyColors);

        mCurrentIndex = CustomThemeManager.getInstance().getCurrentIndexKeyColor();
    }

    @Override
    protected int getBaseColor(CustomKeyColors item) {
        return item.baseColor;
    }

    @Override
    protected int getBaseFontColor(CustomKeyColors item) {
        return item.baseFontColor;
    }

}
