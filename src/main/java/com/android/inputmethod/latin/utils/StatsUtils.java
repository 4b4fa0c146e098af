/*
 * Collects the events the keyboard reports as it runs: input view lifecycle, settings loads,
 * subtype changes, slow input connection or decoder calls, word commits, corrections, and
 * backspace, period and punctuation events. Since every body here is empty, a caller can report to
 * a plain StatsUtils with no effect and no need to check which subclass it holds. An override may
 * keep or ignore the arguments it receives.
 */
package com.android.inputmethod.latin.utils;

import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.DictionaryFacilitator;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.settings.SettingsValues;

/**
 * Hooks that the keyboard calls on its way; every hook does nothing here and a subclass records
 * the ones it needs.
 */
public class StatsUtils {

    public StatsUtils() {
    }

    public void onCreate(final SettingsValues settingsValues, final RichInputMethodManager imm) {
    }

    public void onCreateInputView() {
    }

    /**
     * The values come as plain numbers and a flag, so a subclass gets them without holding the
     * editor itself.
     */
    public void onStartInputView(final int editorFieldTextLength, final int configuration,
            final boolean dictionaryAvailable) {
    }

    public void onFinishInputView() {
    }

    public void onLoadSettings(final SettingsValues settingsValues) {
    }

    public void onSettingsActivity(final String prefsSuffix) {
    }

    public void onSubtypeChanged(final InputMethodSubtype oldSubtype,
            final InputMethodSubtype newSubtype) {
    }

    /**
     * Both slow-call hooks pass an int code and a long cost; this class gives neither one a
     * meaning.
     */
    public void onInputConnectionLaggy(final int entryPoint, final long timeCostMs) {
    }

    public void onDecoderLaggy(final int inputStyle, final long timeCostMs) {
    }

    public void onWordCommitUserTyped(final String word, final boolean isBatchMode) {
    }

    public void onWordCommitUserSwiped(final String word) {
    }

    public void onWordCommitTranslate() {
    }

    public void onWordCommitSuggestionPickedManually(final String word,
            final boolean wasAutoCapitalized) {
    }

    public void onWordCommitAutoCorrect(final String word, final boolean batchInput) {
    }

    /**
     * Receives both the typed word and the word that replaced it, with the dictionary facilitator
     * and preceding context, so a subclass can compare them.
     */
    public void onAutoCorrection(final String typedWord, final String correctedWord,
            final boolean batchInput, final DictionaryFacilitator dictionaryFacilitator,
            final String prevWordsContext) {
    }

    public void onPickSuggestionManually(final SuggestedWords suggestedWords,
            final SuggestedWords.SuggestedWordInfo suggestedWordInfo,
            final DictionaryFacilitator dictionaryFacilitator) {
    }

    public void onBackspacePressed(final int backspaceEventCount) {
    }

    public void onBackspaceSelectedText(final int selectedChars) {
    }

    public void onBackspaceWordDelete(final int wordDeletedCount) {
    }

    public void onDeleteMultiCharInput(final int charCount) {
    }

    /**
     * This hook and the two revert hooks below take no arguments, so a subclass can only count how
     * often each one happens.
     */
    public void onRevertAutoCorrect() {
    }

    public void onRevertDoubleSpacePeriod() {
    }

    public void onDoubleSpacePeriod() {
    }

    public void onInvalidWordIdentification(final String invalidWord) {
    }

    public void onRevertSwapPunctuation() {
    }
}
