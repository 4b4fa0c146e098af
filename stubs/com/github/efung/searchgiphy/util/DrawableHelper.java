// Stand-in for searchgiphy's DrawableHelper (the library is not served): a random soft colour shown
// behind a GIF while it loads.
package com.github.efung.searchgiphy.util;

import android.content.Context;
import android.graphics.Color;

import java.util.Random;

public class DrawableHelper {

    private static final Random sRandom = new Random();

    public static int getRandomColor(Context context) {
        return Color.HSVToColor(new float[] {sRandom.nextInt(360), 0.35f, 0.9f});
    }
}
