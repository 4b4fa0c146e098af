package com.android.inputmethod.latin.common;

public final class StringUtils {
    private StringUtils() {}

    public static boolean isEmpty(final String s) {
        return s == null || s.length() == 0;
    }

    public static int codePointCount(final String text) {
        if (isEmpty(text)) {
            return 0;
        }
        // A surrogate pair counts as one: two chars forming one pair give 1.
        return text.codePointCount(0, text.length());
    }
}
