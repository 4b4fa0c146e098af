package com.android.inputmethod.latin.settings;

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

    public SettingsValues(final Settings settings) {
        mShowsVoiceInputKey = settings.showVoiceInputKey();
        mIsSplitKeyboardEnabled = settings.isSplitKeyboardEnabled();
        mKeyPreviewPopupOn = settings.isKeyPreviewPopupEnabled();
        mKeyPreviewPopupDismissDelay = settings.getKeyPreviewPopupDismissDelay();
        mGestureInputEnabled = settings.isGestureInputEnabled();
        mGestureTrailEnabled = settings.isGestureTrailEnabled();
        mGestureFloatingPreviewTextEnabled = settings.isGestureFloatingPreviewTextEnabled();
        mAutoCap = settings.isAutoCapEnabled();
        mSuggestionsEnabled = settings.areSuggestionsEnabled();
        // Auto-correction needs the suggestions that it picks from.
        mAutoCorrectEnabled = mSuggestionsEnabled && settings.isAutoCorrectEnabled();
        mUseDoubleSpacePeriod = settings.useDoubleSpacePeriod();
        mSpaceAfterComma = settings.useSpaceAfterComma();
        mShowsLanguageSwitchKey = settings.showLanguageSwitchKey();
    }
}
