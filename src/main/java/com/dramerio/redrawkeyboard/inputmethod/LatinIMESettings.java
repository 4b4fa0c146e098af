/*
 * Adapts the keyboard's own preference store to the Settings interface the input engine reads:
 * each switch the app exposes is read live from RedrawPreferences on every call, and the remaining
 * features are pinned to fixed values. The constructor registers the object as a preference
 * listener, and every change is forwarded to the base class's onPreferencesChanged.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import com.android.inputmethod.latin.settings.Settings;
import com.dramerio.redrawkeyboard.RedrawPreferences;

public class LatinIMESettings extends Settings implements RedrawPreferences.Listener {

    private final RedrawPreferences mRedrawPreferences;

    /**
     * Registration happens in the constructor, so the instance receives preference changes from
     * the moment it is built.
     */
    public LatinIMESettings(RedrawPreferences redrawPreferences) {
        mRedrawPreferences = redrawPreferences;
        mRedrawPreferences.addListener(this);
    }


    @Override
    public boolean areSuggestionsEnabled() {
        return mRedrawPreferences.isWordPredictionsEnabled();
    }

    @Override
    public boolean isAutoCapEnabled() {
        return mRedrawPreferences.isAutoCapitalizeEnabled();
    }

    @Override
    public boolean isAutoCorrectEnabled() {
        return mRedrawPreferences.isAutoCorrectEnabled();
    }

    @Override
    public boolean isGestureInputEnabled() {
        return mRedrawPreferences.isSwipeEnabled();
    }

    @Override
    public boolean isGestureTrailEnabled() {
        // The gesture trail is shown exactly when swipe input is on; there is no separate
        // preference for it.
        return isGestureInputEnabled();
    }

    @Override
    public boolean isKeyPreviewPopupEnabled() {
        return mRedrawPreferences.isKeyPreviewEnabled();
    }

    @Override
    public boolean isKeyVibrationEnabled() {
        return mRedrawPreferences.isVibrationEnabled();
    }

    @Override
    public boolean isKeypressSoundEnabled() {
        return mRedrawPreferences.isSoundEnabled();
    }

    @Override
    public boolean showVoiceInputKey() {
        return mRedrawPreferences.isVoiceEnabled();
    }

    @Override
    public boolean useDoubleSpacePeriod() {
        return mRedrawPreferences.isDoubleSpacePeriodEnabled();
    }

    @Override
    public int getKeypressVibrationDuration() {
        return mRedrawPreferences.getVibrationDuration();
    }

    @Override
    public float getKeypressSoundVolume() {
        // The preference's sound percent value is returned as the volume without any scaling here.
        return mRedrawPreferences.getSoundPercent();
    }

    @Override
    public boolean isNumbersRowEnabled() {
        return mRedrawPreferences.isNumbersRowEnabled();
    }

    @Override
    public boolean isSymbolsHintsEnabled() {
        return mRedrawPreferences.isSymbolsHintsEnabled();
    }

    @Override
    public boolean useSpaceAfterComma() {
        return mRedrawPreferences.isSpaceAfterCommaEnabled();
    }

    @Override
    public void onPreferenceChanged(int id) {
        super.onPreferencesChanged();
    }

    /**
     * From here on the overrides return constants, so these features cannot be switched through
     * RedrawPreferences.
     */
    @Override
    public boolean blockPotentiallyOffensive() {
        return false;
    }

    @Override
    public int getKeyPreviewPopupDismissDelay() {
        return 0;
    }

    @Override
    public boolean includesOtherImesInLanguageSwitchList() {
        return false;
    }

    @Override
    public boolean isBigramPredictionEnabled() {
        // Bigram prediction stays on even when areSuggestionsEnabled returns false.
        return true;
    }

    @Override
    public boolean isGestureFloatingPreviewTextEnabled() {
        return false;
    }

    @Override
    public boolean isSlidingKeyInputPreviewEnabled() {
        return false;
    }

    @Override
    public boolean isSplitKeyboardEnabled() {
        return false;
    }

    @Override
    public boolean showLanguageSwitchKey() {
        return false;
    }

    @Override
    public boolean showLxxSuggestionUi() {
        return false;
    }

    @Override
    public boolean useContactsDict() {
        return false;
    }

    @Override
    public boolean usePersonalizedDicts() {
        return false;
    }
}
