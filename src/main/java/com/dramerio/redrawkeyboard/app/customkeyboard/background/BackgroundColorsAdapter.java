/*
 * Adapts the list of background choices to the shared colour-swatch adapter, starting the
 * selection at the background index kept by the theme manager and giving each swatch its colours.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.background;

import android.content.Context;

import com.dramerio.redrawkeyboard.app.customkeyboard.ColorsAdapter;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;

import java.util.List;

public class BackgroundColorsAdapter extends ColorsAdapter<CustomBackground> {

    public BackgroundColorsAdapter(Context context, List<CustomBackground> items) {
        super(context, items);

        // set original current index
        mCurrentIndex = CustomThemeManager.getInstance().getCurrentIndexBackgroundColor();
    }

    @Override
    protected int getBaseColor(CustomBackground item) {
        // Only the base fill colour is handed over; the light and dark shades are left out.
        return item.baseColor;
    }

    @Override
    protected int getBaseFontColor(CustomBackground item) {
        return item.baseFontColor;
    }
}
