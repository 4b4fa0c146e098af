/*
 * Tags suggestions with the kind of source they came from through a plain type string.
 */
package com.android.inputmethod.latin;

/**
 * A source of suggested words; the type tells where a suggestion came from.
 */
public class Dictionary {
    public static final String TYPE_MAIN = "main";
    public static final String TYPE_HARDCODED = "hardcoded";

    /** Source of words that come from no dictionary, such as emoji put in the strip. */
    public static final Dictionary DICTIONARY_HARDCODED = new Dictionary(TYPE_HARDCODED);

    /**
     * Compared as a string; TYPE_MAIN and TYPE_HARDCODED are the values defined here.
     */
    public final String mDictType;

    public Dictionary(final String dictType) {
        mDictType = dictType;
    }
}
