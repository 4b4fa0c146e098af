/*
 * Copies the settings getters into final fields once, when the object is built, so the keyboard
 * reads one fixed set of values while typing. It sees a change only when Settings builds a new
 * instance. Whether suggestions show depends on both the user's setting and the editor's input
 * type, and auto-correction in turn depends on suggestions.
 */
package com.android.inputmethod.latin.settings;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * A snapshot of the settings that the keyboard reads while typing.
 */
public class SettingsValues {
    public final boolean mShowsVoiceInputKey;
    public final boolean mIsSplitKeyboardEnabled;
    public final boolean mKeyPreviewPopupOn;
    public final int mKeyPreviewPopupDismissDelay;
    public final boolean mGestureInputEnabled;
    public final boolean mGestureTrailEnabled;
    public final boolean mGestureFloatingPreviewTextEnabled;
    public final boolean mAutoCap;
    public final boolean mSuggestionsEnabled;
    public final boolean mAutoCorrectEnabled;
    public final boolean mUseDoubleSpacePeriod;
    public final boolean mSpaceAfterComma;
    public final boolean mShowsLanguageSwitchKey;

    public SettingsValues(final Settings settings, final EditorInfo editorInfo) {
        mShowsVoiceInputKey = settings.showVoiceInputKey();
        mIsSplitKeyboardEnabled = settings.isSplitKeyboardEnabled();
        mKeyPreviewPopupOn = settings.isKeyPreviewPopupEnabled();
        mKeyPreviewPopupDismissDelay = settings.getKeyPreviewPopupDismissDelay();
        mGestureInputEnabled = settings.isGestureInputEnabled();
        mGestureTrailEnabled = settings.isGestureTrailEnabled();
        mGestureFloatingPreviewTextEnabled = settings.isGestureFloatingPreviewTextEnabled();
        mAutoCap = settings.isAutoCapEnabled();
        // For a field whose inputType is TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD,
        // shouldShowSuggestions returns false, so this is false whatever the user chose.
        mSuggestionsEnabled = settings.areSuggestionsEnabled() && shouldShowSuggestions(editorInfo);
        // Auto-correction needs the suggestions that it picks from.
        mAutoCorrectEnabled = mSuggestionsEnabled && settings.isAutoCorrectEnabled();
        mUseDoubleSpacePeriod = settings.useDoubleSpacePeriod();
        mSpaceAfterComma = settings.useSpaceAfterComma();
        mShowsLanguageSwitchKey = settings.showLanguageSwitchKey();
    }

    /**
     * E-mail, URI and password fields, and fields that ask for none, get no suggestions (and so
     * no auto-correction).
     */
    private static boolean shouldShowSuggestions(final EditorInfo editorInfo) {
        // With no editor, as when Settings has not loaded one yet, the user's setting alone
        // decides.
        if (editorInfo == null) {
            return true;
        }
        final int inputType = editorInfo.inputType;
        // The variation bits are taken the same way for every class, but their meaning differs by
        // class, hence the separate checks below.
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        // Number fields block only the number password variation; the text flag and text
        // variations below are never checked for them.
        if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
            return variation != InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        }
        // Every class other than number reaches these text checks, phone and datetime fields
        // included.
        return (inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0
                && variation != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                && variation != InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                && variation != InputType.TYPE_TEXT_VARIATION_URI
                && variation != InputType.TYPE_TEXT_VARIATION_PASSWORD
                && variation != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                && variation != InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
    }
}
