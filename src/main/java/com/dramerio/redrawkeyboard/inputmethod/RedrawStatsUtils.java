/*
 * Replaces the base stats hooks. Visit, typed-word and swiped-word events award game achievements
 * through GoogleApiHelper, and all three are skipped in demo mode. A translate commit asks the
 * input method service to translate and then encrypt the text. Most other hooks have empty bodies,
 * and the service reference from the constructor is the only state held.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.DictionaryFacilitator;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.utils.StatsUtils;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;

public class RedrawStatsUtils extends StatsUtils {

    /**
     * May be null; onWordCommitTranslate checks it before use.
     */
    private RedrawInputMethodService mLatinIme;

    /**
     * Keeps the service so translate commits can reach it.
     */
    public RedrawStatsUtils(final RedrawInputMethodService latinIme) {
        mLatinIme = latinIme;
    }

    /**
     * Called when the input view starts.
     */
    @Override
    public void onStartInputView(final int editorFieldTextLength,
            final int configuration, final boolean dictionaryAvailable) {
        // Each start of the input view counts as one visit toward the achievement.
        if (RedrawInputMethodService.inDemoMode()) return; // ignore in demo mode
        GoogleApiHelper.getInstance().addNewVisitAchievement();
    }

    /**
     * Called when a word is fully committed.
     */
    @Override
    public void onWordCommitUserTyped(final String word, final boolean isBatchMode) {
        if (RedrawInputMethodService.inDemoMode()) return; // ignore in demo mode
        // One call per committed user-typed word; the word and batch-mode arguments do not affect
        // it.
        GoogleApiHelper.getInstance().addWordTypedAchievement();
    }

    @Override
    public void onWordCommitTranslate() {
        if (mLatinIme != null) {
            // Translation runs first, then encryption, on each such commit while a service is set.
            mLatinIme.doTranslateText();
            mLatinIme.doEncryptText();
        }
    }

    /**
     * Called when a word is committed due to picking a suggestion via gestures.
     */
    @Override
    public void onWordCommitUserSwiped(final String word) {
        if (RedrawInputMethodService.inDemoMode()) return; // ignore in demo mode
        // Swiped words count toward their own achievement, separate from typed words.
        GoogleApiHelper.getInstance().addWordSwipedAchievement();
    }

    /**
     * This and the following overrides have empty bodies and do not call super, so these events
     * record nothing here.
     */
    @Override
    public void onAutoCorrection(final String typedWord, final String correctedWord,
                                 final boolean batchInput, final DictionaryFacilitator dictionaryFacilitator,
                                 final String prevWordsContext) {

    }


    @Override
    public void onInputConnectionLaggy(final int entryPoint, final long timeCostMs) {

    }

    @Override
    public void onDecoderLaggy(final int inputStyle, final long timeCostMs) {

    }

    @Override
    public void onCreate(final SettingsValues settingsValues, final RichInputMethodManager imm) {

    }

    @Override
    public void onCreateInputView() {

    }

    @Override
    public void onLoadSettings(final SettingsValues settingsValues) {

    }

    @Override
    public void onSettingsActivity(final String prefsSuffix) {

    }

    @Override
    public void onFinishInputView() {

    }



    @Override
    public void onSubtypeChanged(final InputMethodSubtype oldSubtype,
                                 final InputMethodSubtype newSubtype) {

    }

    @Override
    public void onWordCommitSuggestionPickedManually(final String word,
                                                     final boolean wasAutoCapitalized) {

    }

    @Override
    public void onWordCommitAutoCorrect(final String word, final boolean batchInput) {

    }

    @Override
    public void onBackspacePressed(final int backspaceEventCount) {

    }

    @Override
    public void onPickSuggestionManually(final SuggestedWords suggestedWords,
                                         final SuggestedWords.SuggestedWordInfo suggestedWordInfo,
                                         final DictionaryFacilitator dictionaryFacilitator) {

    }

    @Override
    public void onBackspaceSelectedText(final int selectedChars) {

    }

    @Override
    public void onBackspaceWordDelete(final int wordDeletedCount) {

    }

    @Override
    public void onDeleteMultiCharInput(final int charCount) {

    }

    @Override
    public void onRevertAutoCorrect() {

    }

    @Override
    public void onRevertDoubleSpacePeriod() {

    }

    @Override
    public void onDoubleSpacePeriod() {

    }

    @Override
    public void onInvalidWordIdentification(final String invalidWord) {

    }

    @Override
    public void onRevertSwapPunctuation() {

    }
}
