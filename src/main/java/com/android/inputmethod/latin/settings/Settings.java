/*
 * Keeps one process-wide settings object, made on first use as a LatinIMESettings over the
 * RedrawPreferences singleton, and caches the SettingsValues snapshot built from its abstract
 * getters. The editor given to loadSettings is kept, so a later rebuild by onPreferencesChanged
 * still applies that field's input type. Before any loadSettings call the editor is null. Callers
 * of getCurrent see the last snapshot until one of those two methods replaces it.
 */
package com.android.inputmethod.latin.settings;

import android.view.inputmethod.EditorInfo;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.inputmethod.LatinIMESettings;

/**
 * The keyboard's settings. Each setting is read through a getter that LatinIMESettings maps onto
 * the app's preferences; getCurrent() holds them, for the field that input started in, as one
 * SettingsValues snapshot that is rebuilt by loadSettings() and onPreferencesChanged().
 */
public abstract class Settings {
    /**
     * Created lazily by the first getInstance call and then kept for the life of the process.
     */
    private static Settings sInstance;

    /**
     * Replaced as a whole and never changed in place, so a snapshot a caller already holds keeps
     * its values.
     */
    private SettingsValues mSettingsValues;
    private EditorInfo mEditorInfo;

    public static Settings getInstance() {
        if (sInstance == null) {
            sInstance = new LatinIMESettings(RedrawPreferences.getInstance());
        }
        return sInstance;
    }

    /**
     * Builds a snapshot on first use, with a null editor if loadSettings has not run, so it never
     * returns null.
     */
    public SettingsValues getCurrent() {
        if (mSettingsValues == null) {
            onPreferencesChanged();
        }
        return mSettingsValues;
    }

    public void loadSettings(final EditorInfo editorInfo) {
        mEditorInfo = editorInfo;
        onPreferencesChanged();
    }

    /**
     * Calls every getter again through the SettingsValues constructor; without a call here after a
     * preference changes, getCurrent keeps returning the old values.
     */
    public void onPreferencesChanged() {
        mSettingsValues = new SettingsValues(this, mEditorInfo);
    }

    public abstract boolean areSuggestionsEnabled();

    public abstract boolean isAutoCapEnabled();

    public abstract boolean isAutoCorrectEnabled();

    public abstract boolean isGestureInputEnabled();

    public abstract boolean isGestureTrailEnabled();

    public abstract boolean isKeyPreviewPopupEnabled();

    public abstract boolean isKeyVibrationEnabled();

    public abstract boolean isKeypressSoundEnabled();

    public abstract boolean showVoiceInputKey();

    public abstract boolean useDoubleSpacePeriod();

    public abstract int getKeypressVibrationDuration();

    public abstract float getKeypressSoundVolume();

    public abstract boolean isNumbersRowEnabled();

    public abstract boolean isSymbolsHintsEnabled();

    public abstract boolean useSpaceAfterComma();

    public abstract boolean blockPotentiallyOffensive();

    public abstract int getKeyPreviewPopupDismissDelay();

    public abstract boolean includesOtherImesInLanguageSwitchList();

    public abstract boolean isBigramPredictionEnabled();

    public abstract boolean isGestureFloatingPreviewTextEnabled();

    public abstract boolean isSlidingKeyInputPreviewEnabled();

    public abstract boolean isSplitKeyboardEnabled();

    public abstract boolean showLanguageSwitchKey();

    public abstract boolean showLxxSuggestionUi();

    public abstract boolean useContactsDict();

    public abstract boolean usePersonalizedDicts();
}
