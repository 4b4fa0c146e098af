/*
 * Reduces a subtype to a Locale: its language tag first, then its older underscore locale string,
 * then the "en" default.
 */
package com.android.inputmethod.latin;

import android.text.TextUtils;
import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

/**
 * An input method subtype with the keyboard's reading of it: its locale.
 */
public class RichInputMethodSubtype {
    private static final String DEFAULT_LOCALE = "en";

    private final Locale mLocale;

    public RichInputMethodSubtype(final InputMethodSubtype subtype) {
        String locale = null;
        if (subtype != null) {
            locale = subtype.getLanguageTag();
            if (TextUtils.isEmpty(locale)) {
                // Older locale strings use underscores; "en_US" becomes "en-US" so that the tag
                // parser accepts it.
                locale = subtype.getLocale().replace('_', '-');
            }
        }
        mLocale = Locale.forLanguageTag(TextUtils.isEmpty(locale) ? DEFAULT_LOCALE : locale);
    }

    public Locale getLocale() {
        return mLocale;
    }
}
