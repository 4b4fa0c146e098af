package com.android.inputmethod.latin;

import android.text.TextUtils;
import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

/**
 * An input method subtype with the keyboard's reading of it: its locale and the keyboard layout
 * set named in its extra value (e.g. "KeyboardLayoutSet=qwerty,AsciiCapable").
 */
public class RichInputMethodSubtype {
    public static final String KEYBOARD_LAYOUT_SET = "KeyboardLayoutSet";
    private static final String DEFAULT_LOCALE = "en";
    private static final String DEFAULT_KEYBOARD_LAYOUT_SET = "qwerty";

    private final InputMethodSubtype mSubtype;
    private final Locale mLocale;

    public RichInputMethodSubtype(final InputMethodSubtype subtype) {
        mSubtype = subtype;
        String locale = null;
        if (subtype != null) {
            locale = subtype.getLanguageTag();
            if (TextUtils.isEmpty(locale)) {
                locale = subtype.getLocale().replace('_', '-');
            }
        }
        mLocale = Locale.forLanguageTag(TextUtils.isEmpty(locale) ? DEFAULT_LOCALE : locale);
    }

    public InputMethodSubtype getRawSubtype() {
        return mSubtype;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getKeyboardLayoutSetName() {
        if (mSubtype != null && mSubtype.containsExtraValueKey(KEYBOARD_LAYOUT_SET)) {
            final String name = mSubtype.getExtraValueOf(KEYBOARD_LAYOUT_SET);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return DEFAULT_KEYBOARD_LAYOUT_SET;
    }
}
