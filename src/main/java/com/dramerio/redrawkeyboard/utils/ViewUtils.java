/*
 * Converts dp to pixels with the display density read from the context's resources on each call.
 */
package com.dramerio.redrawkeyboard.utils;

import android.content.Context;

public class ViewUtils {

    /**
     * Rounds to the nearest pixel on both signs, e.g. -20dp at density 1.5 gives -30.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
