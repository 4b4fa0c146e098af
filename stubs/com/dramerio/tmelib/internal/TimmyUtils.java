// Stand-in for the tmelib ad layer's TimmyUtils (not served): image sizes that fit this device, and
// one-pass replacement of several strings.
package com.dramerio.tmelib.internal;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimmyUtils {

    /**
     * A square "NxN" size: the given part of the screen's short side (mode 0) or long side (mode 1);
     * null when the screen size is unknown.
     */
    public static String getDeviceSize(Context context, float part, int mode) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int side = mode == 1 ? Math.max(metrics.widthPixels, metrics.heightPixels)
                : Math.min(metrics.widthPixels, metrics.heightPixels);
        if (side <= 0) {
            return null;
        }
        int size = Math.round(side * part);
        return size + "x" + size;
    }

    /** Replaces every key of the map by its value in one pass, so a replacement is not replaced again. */
    public static String replaceMultiple(String text, Map<String, String> replacements, boolean ignoreCase) {
        if (replacements.isEmpty()) {
            return text;
        }
        Map<String, String> lookup = new HashMap<>();
        StringBuilder alternatives = new StringBuilder();
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            lookup.put(ignoreCase ? entry.getKey().toLowerCase(Locale.ROOT) : entry.getKey(), entry.getValue());
            if (alternatives.length() > 0) {
                alternatives.append('|');
            }
            alternatives.append(Pattern.quote(entry.getKey()));
        }
        Matcher matcher = Pattern.compile(alternatives.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String key = ignoreCase ? matcher.group().toLowerCase(Locale.ROOT) : matcher.group();
            matcher.appendReplacement(out, Matcher.quoteReplacement(lookup.get(key)));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}

