/*
 * Adapts the key label colour choices to the shared colour-swatch adapter. It starts from the
 * label colour index stored by the theme manager and supplies each entry's base fill and base font
 * colour.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.key.color;

import android.content.Context;

import com.dramerio.redrawkeyboard.app.customkeyboard.ColorsAdapter;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;

import java.util.List;

public class KeyLabelColorsAdapter extends ColorsAdapter<CustomKeyLabelColors> {

    public KeyLabelColorsAdapter(Context context, List<CustomKeyLabelColors> keyLabelColors) {
        super(context, keyLabelColors);

        mCurrentIndex = CustomThemeManager.getInstance().getCurrentIndexKeyLabelColor();
    }

    @Override
    protected int getBaseColor(CustomKeyLabelColors item) {
        return item.baseColor;
    }

    @Override
    protected int getBaseFontColor(CustomKeyLabelColors item) {
        return item.baseFontColor;
    }
}
