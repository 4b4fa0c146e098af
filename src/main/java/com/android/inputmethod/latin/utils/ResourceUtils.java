/*
 * Static helpers that read resource values with per-device overrides, and the default keyboard
 * width.
 */
package com.android.inputmethod.latin.utils;

import android.content.res.Resources;
import android.os.Build;

public final class ResourceUtils {
    private ResourceUtils() {}

    /**
     * Each array entry is "hardware,value"; the value of the entry naming this device's
     * {@link Build#HARDWARE} is returned, else the default.
     */
    public static String getDeviceOverrideValue(final Resources res, final int overrideResId,
            final String defaultValue) {
        for (final String entry : res.getStringArray(overrideResId)) {
            final int comma = entry.indexOf(',');
            // comma > 0 skips entries with no comma or an empty hardware name. For the entry
            // "x,42" on hardware "x" the result is "42". Only the first comma splits, so later
            // commas stay in the value.
            if (comma > 0 && entry.substring(0, comma).equals(Build.HARDWARE)) {
                return entry.substring(comma + 1);
            }
        }
        return defaultValue;
    }

    public static int getDefaultKeyboardWidth(final Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }
}
