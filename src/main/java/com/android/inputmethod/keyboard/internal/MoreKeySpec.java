/*
 * Turns a comma-separated list of more-key specs into label, code and optional output text: parse
 * splits the list, and each constructor call reads one entry.
 */
package com.android.inputmethod.keyboard.internal;

import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.StringUtils;

import java.util.Locale;

/**
 * One entry of a key's more keys. A spec is "label" or "label|code": a single code point label
 * types itself, a longer label is typed as text unless a code is given.
 */
public final class MoreKeySpec {
    public final String mLabel;
    public final int mCode;
    public final String mOutputText;

    public MoreKeySpec(final String spec, final boolean needsToUpperCase, final Locale locale) {
        // Only the first bar counts. The label is upper-cased in the given locale before its code
        // point is taken.
        final int bar = spec.indexOf('|');
        final String label = bar < 0 ? spec : spec.substring(0, bar);
        mLabel = needsToUpperCase ? label.toUpperCase(locale) : label;
        if (bar >= 0) {
            // An explicit code replaces the label's own code point; text after the bar that isn't
            // a decimal int makes parseInt throw NumberFormatException.
            mCode = Integer.parseInt(spec.substring(bar + 1));
            mOutputText = null;
        } else if (StringUtils.codePointCount(mLabel) == 1) {
            mCode = mLabel.codePointAt(0);
            mOutputText = null;
        } else {
            mCode = Constants.CODE_OUTPUT_TEXT;
            mOutputText = mLabel;
        }
    }

    /** Specs are separated by commas. */
    public static MoreKeySpec[] parse(final String specs, final boolean needsToUpperCase,
            final Locale locale) {
        // Null or empty input gives null, not an empty array.
        if (StringUtils.isEmpty(specs)) {
            return null;
        }
        // split drops trailing empty parts, but an empty middle part such as in "a,,b" becomes a
        // spec with empty output text.
        final String[] parts = specs.split(",");
        final MoreKeySpec[] moreKeys = new MoreKeySpec[parts.length];
        for (int i = 0; i < parts.length; i++) {
            moreKeys[i] = new MoreKeySpec(parts[i], needsToUpperCase, locale);
        }
        return moreKeys;
    }
}
