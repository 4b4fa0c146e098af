/*
 * Reads the system's memory figures and turns byte counts into a value plus unit for display.
 * formatMemoryValue fills a MemoryValue, whose toText renders it as text.
 */
package com.dramerio.redrawkeyboard.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.text.DecimalFormat;

public class DeviceUtils {
    public static ActivityManager.MemoryInfo getRAM(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Returns null when the activity service is missing, so callers must check before reading
        // fields.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(mi);
            return mi;
        }
        return null;
    }

    /**
     * Divides by 1024 at each step and keeps the largest unit whose magnitude is at least 1; e.g.
     * 1610612736 bytes gives 1.5 and "GB". Math.abs makes negative values pick units the same way.
     */
    public static MemoryValue formatMemoryValue(double value) {
        final double kiloByte = value / 1024;
        final double megaByte = kiloByte / 1024;
        final double gigaByte = megaByte / 1024;
        final double teraByte = gigaByte / 1024;
        final MemoryValue memoryValue = new MemoryValue();
        memoryValue.memoryInBytes = value;

        if (Math.abs(teraByte) >= 1) {
            memoryValue.memoryInFormattedUnit = teraByte;
            memoryValue.formattedUnit = "TB";
            return memoryValue;
        } else if (Math.abs(gigaByte) >= 1) {
            memoryValue.memoryInFormattedUnit = gigaByte;
            memoryValue.formattedUnit = "GB";
            return memoryValue;
        } else if (Math.abs(megaByte) >= 1) {
            memoryValue.memoryInFormattedUnit = megaByte;
            memoryValue.formattedUnit = "MB";
            return memoryValue;
        } else if (Math.abs(kiloByte) >= 1) {
            memoryValue.memoryInFormattedUnit = kiloByte;
            memoryValue.formattedUnit = "KB";
            return memoryValue;
        } else {
            memoryValue.memoryInFormattedUnit = value;
            memoryValue.formattedUnit = "B";
            return memoryValue;
        }
    }

    public static class MemoryValue {
        public double memoryInFormattedUnit;
        public String formattedUnit;
        public double memoryInBytes;

        /**
         * The pattern argument goes between number and unit; with " " and 1.536 in MB the text is
         * "1.54 MB", as "#.##" keeps at most two decimals and drops trailing zeros.
         */
        public String toText(String pattern) {
            final DecimalFormat decimalFormat = new DecimalFormat("#.##"); // at most two digits after the decimal separator
            return decimalFormat.format(memoryInFormattedUnit).concat(pattern+formattedUnit);
        }
    }
}
