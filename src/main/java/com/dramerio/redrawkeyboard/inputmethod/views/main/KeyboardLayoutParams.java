/*
 * Holds the fixed set of inputs used to choose and set up a keyboard layout: the editor info of
 * the focused field, the input subtype, a layout-set resource id, and three feature switches for
 * the voice key, the language-switch key and the user-enabled split layout. The constructor is
 * private, so instances come only from the nested Builder. A caller sets the values it needs on
 * the builder and then calls build, which copies the current builder fields into a new object.
 * Values that are never set keep Java defaults: null references, zero for the resource id and
 * false for each switch.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.RichInputMethodSubtype;

/**
 * All fields are final and are only returned by getters, so a built instance never changes which
 * objects it refers to. The EditorInfo and subtype objects are stored by reference, not copied.
 */
public class KeyboardLayoutParams {

    private final EditorInfo mEditorInfo;

    private final RichInputMethodSubtype mSubtype;

    private final int mKeyboardLayoutSetResId;

    private final boolean mVoiceInputKeyEnabled;

    private final boolean mLanguageSwitchKeyEnabled;

    private final boolean mSplitLayoutEnabledByUser;


    private KeyboardLayoutParams(EditorInfo editorInfo, RichInputMethodSubtype subtype,
                                int keyboardLayoutSetResId, boolean voiceInputKeyEnabled,
                                boolean languageSwitchKeyEnabled,
                                boolean splitLayoutEnabledByUser) {
        mEditorInfo = editorInfo;
        mSubtype = subtype;
        mKeyboardLayoutSetResId = keyboardLayoutSetResId;
        mVoiceInputKeyEnabled = voiceInputKeyEnabled;
        mLanguageSwitchKeyEnabled = languageSwitchKeyEnabled;
        mSplitLayoutEnabledByUser = splitLayoutEnabledByUser;
    }

    public EditorInfo getEditorInfo() {
        return mEditorInfo;
    }

    public RichInputMethodSubtype getSubtype() {
        return mSubtype;
    }

    public int getKeyboardLayoutSetResId() {
        return mKeyboardLayoutSetResId;
    }

    public boolean isVoiceInputKeyEnabled() {
        return mVoiceInputKeyEnabled;
    }

    public boolean isLanguageSwitchKeyEnabled() {
        return mLanguageSwitchKeyEnabled;
    }

    public boolean isSplitLayoutEnabledByUser() {
        return mSplitLayoutEnabledByUser;
    }

    /**
     * Each setter returns the same builder so calls can be chained, and setting a value twice
     * keeps only the last one. The builder can be reused: every build call makes a separate
     * instance from the fields as they are at that moment.
     */
    public static class Builder {
        private EditorInfo mEditorInfo;
        private RichInputMethodSubtype mSubtype;
        private int mKeyboardLayoutSetResId;
        private boolean mVoiceInputKeyEnabled;
        private boolean mLanguageSwitchKeyEnabled;
        private boolean mSplitLayoutEnabledByUser;

        public KeyboardLayoutParams build() {
            return new KeyboardLayoutParams(mEditorInfo, mSubtype, mKeyboardLayoutSetResId,
                    mVoiceInputKeyEnabled, mLanguageSwitchKeyEnabled, mSplitLayoutEnabledByUser);
        }

        public Builder setEditorInfo(EditorInfo editorInfo) {
            mEditorInfo = editorInfo;
            return this;
        }

        public Builder setSubtype(RichInputMethodSubtype subtype) {
            mSubtype = subtype;
            return this;
        }

        public Builder setKeyboardLayoutSetResId(int keyboardLayoutResId) {
            mKeyboardLayoutSetResId = keyboardLayoutResId;
            return this;
        }

        public Builder setVoiceInputKeyEnabled(boolean enabled) {
            mVoiceInputKeyEnabled = enabled;
            return this;
        }

        public Builder setLanguageSwitchKeyEnabled(boolean enabled) {
            mLanguageSwitchKeyEnabled = enabled;
            return this;
        }

        public Builder setSplitLayoutEnabledByUser(boolean enabled) {
            mSplitLayoutEnabledByUser = enabled;
            return this;
        }
    }
}
