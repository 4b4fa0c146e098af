/*
 * Identifies a keyboard by element id and size. From the editor's EditorInfo it derives whether
 * the field takes an email address or a password, and which icon name the enter key shows. Each
 * query treats a null EditorInfo as a plain field with no action. KeyboardLayoutSet creates one of
 * these for each keyboard it builds.
 */
package com.android.inputmethod.keyboard;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * Which keyboard of a {@link KeyboardLayoutSet} this is, and for which editor.
 */
public final class KeyboardId {
    public static final int ELEMENT_ALPHABET = 0;
    public static final int ELEMENT_ALPHABET_MANUAL_SHIFTED = 1;
    public static final int ELEMENT_ALPHABET_AUTOMATIC_SHIFTED = 2;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCKED = 3;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED = 4;
    public static final int ELEMENT_SYMBOLS = 5;
    public static final int ELEMENT_SYMBOLS_SHIFTED = 6;
    public static final int ELEMENT_PHONE = 7;
    /**
     * These ids key the layout set's keyboard cache and XML lookup, so each must stay distinct.
     */
    public static final int ELEMENT_NUMBER = 9;

    public final int mElementId;
    public final EditorInfo mEditorInfo;
    public final int mWidth;
    public final int mHeight;
    public final boolean mVoiceInputKeyEnabled;
    public final boolean mLanguageSwitchKeyEnabled;

    public KeyboardId(final int elementId, final EditorInfo editorInfo, final int width,
            final int height, final boolean voiceInputKeyEnabled,
            final boolean languageSwitchKeyEnabled) {
        mElementId = elementId;
        mEditorInfo = editorInfo;
        mWidth = width;
        mHeight = height;
        mVoiceInputKeyEnabled = voiceInputKeyEnabled;
        mLanguageSwitchKeyEnabled = languageSwitchKeyEnabled;
    }

    public boolean emailInput() {
        if (mEditorInfo == null) {
            return false;
        }
        // Class and variation are masked together, so the email variation counts only when the
        // class is text as well.
        final int variation = mEditorInfo.inputType
                & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                || variation == (InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
    }

    /** The enter key's icon name for the editor's action. */
    public String actionIconName() {
        // The no-enter-action flag overrides any action the editor sets, so the plain enter icon
        // is shown.
        if (mEditorInfo == null
                || (mEditorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return "enter_key";
        }
        // Only the action bits are compared; an unspecified action, no action, or any action not
        // listed falls to the default icon.
        switch (mEditorInfo.imeOptions & EditorInfo.IME_MASK_ACTION) {
        case EditorInfo.IME_ACTION_GO:
            return "go_key";
        case EditorInfo.IME_ACTION_SEARCH:
            return "search_key";
        case EditorInfo.IME_ACTION_SEND:
            return "send_key";
        case EditorInfo.IME_ACTION_NEXT:
            return "next_key";
        case EditorInfo.IME_ACTION_DONE:
            return "done_key";
        default:
            return "enter_key";
        }
    }

    public boolean passwordInput() {
        if (mEditorInfo == null) {
            return false;
        }
        final int inputType = mEditorInfo.inputType;
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        // Variation values overlap between classes, so a variation is only compared after its
        // class is known; the number password variation is checked only in the number class.
        switch (inputType & InputType.TYPE_MASK_CLASS) {
        case InputType.TYPE_CLASS_TEXT:
            return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
        case InputType.TYPE_CLASS_NUMBER:
            return variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        // Phone, datetime and any other class never count as password input.
        default:
            return false;
        }
    }
}
