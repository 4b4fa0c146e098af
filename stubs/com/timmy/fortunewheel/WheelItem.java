// Stand-in for the fortune wheel library's WheelItem (not served): one sector's colour and icon.
package com.timmy.fortunewheel;

import android.graphics.Bitmap;

public class WheelItem {

    final int color;
    final Bitmap bitmap;

    public WheelItem(int color, Bitmap bitmap) {
        this.color = color;
        this.bitmap = bitmap;
    }
}
