/*
 * Keeps the keyboard's per-key state and applies each key to the editor. onCodeInput is the entry
 * point: it copies and clears three one-key flags, wraps the handler's edits in one batch, then
 * requests fresh suggestions for the word now before the cursor. Those suggestions stay in
 * mSuggestedWords until the next key, and the space handler reads them to decide on
 * auto-correction. Picking a suggestion replaces the typed word and leaves a pending space, which
 * the next key puts in, drops or replaces.
 */
package com.android.inputmethod.latin.inputlogic;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.event.Event;
import com.android.inputmethod.latin.DictionaryFacilitator;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.utils.StatsUtils;

/**
 * Turns the keys typed into edits of the editor's text: characters are committed as they are
 * typed, delete removes the selection or the character before the cursor, enter runs the
 * editor's action or breaks the line, and space ends the word (auto-correcting it when the
 * settings and the suggestions say so).
 */
public final class InputLogic {
    private final LatinIME mLatinIME;
    private final DictionaryFacilitator mDictionaryFacilitator;
    public final RichInputConnection mConnection;

    /**
     * Suggestions as of the last key. They are stale after any edit until updateSuggestions runs,
     * which is why handleSpace checks index 0 against the live word.
     */
    private SuggestedWords mSuggestedWords = SuggestedWords.getEmptyInstance();
    /**
     * Raised before every request and never reset, so the first request sends 1.
     */
    private int mSequenceNumber;
    /**
     * True only right after a space key, including one swallowed after a comma; the double-space
     * period needs it.
     */
    private boolean mSpaceWasLastKey;
    // A picked word's space: put in only when the next word starts; a typed space takes its place.
    private boolean mPhantomSpace;
    // The space put in after a comma ("Space after comma"): a typed space right after takes it.
    private boolean mSpaceAfterComma;

    public InputLogic(final LatinIME latinIME, final DictionaryFacilitator dictionaryFacilitator) {
        mLatinIME = latinIME;
        mDictionaryFacilitator = dictionaryFacilitator;
        mConnection = new RichInputConnection(latinIME);
    }

    public void startInput() {
        mSuggestedWords = SuggestedWords.getEmptyInstance();
        mSpaceWasLastKey = false;
        mPhantomSpace = false;
        mSpaceAfterComma = false;
    }

    public void finishInput() {
        startInput();
    }

    /**
     * Ends what this keyboard has going on the current connection, before the service switches
     * to another one.
     */
    public void endInputConnection() {
        mConnection.finishComposingText();
        finishInput();
    }

    public void onCodeInput(final SettingsValues settingsValues, final Event event) {
        // Each flag describes only the previous key, so the handlers get a copy and the fields are
        // cleared. A handler that needs a flag for the next key sets it again, as the space case
        // does with mSpaceWasLastKey.
        final boolean spaceWasLastKey = mSpaceWasLastKey;
        final boolean phantomSpace = mPhantomSpace;
        final boolean spaceAfterComma = mSpaceAfterComma;
        mSpaceWasLastKey = false;
        mPhantomSpace = false;
        mSpaceAfterComma = false;
        // One batch makes multi-step edits, such as auto-correction's delete then commit, reach
        // the editor as a single change.
        mConnection.beginBatchEdit();
        if (event.mText != null) {
            // The pending phantom space was cleared above and is not put in, so the text joins the
            // word directly.
            onWordEnd(mConnection.getWordBeforeCursor());
            mConnection.commitText(event.mText, 1);
        } else {
            switch (event.getCode()) {
            case Constants.CODE_DELETE:
                handleBackspace();
                break;
            case Constants.CODE_ENTER:
                handleEnter();
                break;
            case Constants.CODE_SPACE:
                // The comma already added this space, so the key adds nothing, though it still
                // sets mSpaceWasLastKey.
                if (!spaceAfterComma) {
                    handleSpace(settingsValues, spaceWasLastKey, phantomSpace);
                }
                mSpaceWasLastKey = true;
                break;
            case Constants.CODE_LANGUAGE_SWITCH:
                mLatinIME.switchToNextSubtype();
                break;
            default:
                // Other keys with no code point (shift, symbols, emoji ...) change only the
                // keyboard.
                if (event.mCodePoint != Event.NOT_A_CODE_POINT) {
                    handleCharacter(settingsValues, event.mCodePoint, phantomSpace);
                }
                break;
            }
        }
        mConnection.endBatchEdit();
        // Runs after endBatchEdit, so the request reads the word as this key left it.
        updateSuggestions(settingsValues);
    }

    /**
     * Puts the picked word in the place of the word being typed.
     */
    public void onPickSuggestionManually(final SettingsValues settingsValues,
            final SuggestedWords.SuggestedWordInfo suggestionInfo) {
        // After an earlier pick the cursor sits right after that word, so nothing is replaced and
        // the pending space goes first: picking "hello" then "world" gives "hello world".
        final String typedWord = mPhantomSpace ? "" : mConnection.getWordBeforeCursor();
        mConnection.beginBatchEdit();
        mConnection.deleteTextBeforeCursor(typedWord.length());
        if (mPhantomSpace) {
            mConnection.commitText(" ", 1);
        }
        mConnection.commitText(suggestionInfo.mWord, 1);
        mConnection.endBatchEdit();
        // No space follows the word yet: the next letter adds one, while punctuation attaches
        // directly.
        mPhantomSpace = true;
        mSpaceAfterComma = false;
        final StatsUtils stats = mLatinIME.getStatsUtils();
        stats.onPickSuggestionManually(mSuggestedWords, suggestionInfo, mDictionaryFacilitator);
        stats.onWordCommitSuggestionPickedManually(suggestionInfo.mWord, false);
        stats.onWordCommitTranslate();
        updateSuggestions(settingsValues);
    }

    public int getCurrentAutoCapsState(final SettingsValues settingsValues) {
        final EditorInfo editorInfo = mLatinIME.getCurrentInputEditorInfo();
        if (!settingsValues.mAutoCap || editorInfo == null) {
            return 0;
        }
        return mConnection.getCursorCapsMode(editorInfo.inputType);
    }

    private void handleCharacter(final SettingsValues settingsValues, final int codePoint,
            final boolean phantomSpace) {
        // Non-word characters end the word and drop a pending phantom space, so "hello" picked
        // then "," gives "hello,"; a letter after a pick adds the space first.
        if (!RichInputConnection.isWordCodePoint(codePoint)) {
            onWordEnd(mConnection.getWordBeforeCursor());
        } else if (phantomSpace) {
            mConnection.commitText(" ", 1);
        }
        final String text = new String(Character.toChars(codePoint));
        // Set only when the setting is on and the character is a comma.
        mSpaceAfterComma = settingsValues.mSpaceAfterComma && codePoint == ',';
        mConnection.commitText(mSpaceAfterComma ? text + " " : text, 1);
    }

    private void handleSpace(final SettingsValues settingsValues, final boolean spaceWasLastKey,
            final boolean phantomSpace) {
        // Under a phantom space the last word is already finished, so this space is plain.
        final String typedWord = phantomSpace ? "" : mConnection.getWordBeforeCursor();
        if (typedWord.isEmpty()) {
            // The period needs the setting, a space as the previous key, and a letter or digit
            // before that space.
            if (settingsValues.mUseDoubleSpacePeriod && spaceWasLastKey && tryDoubleSpacePeriod()) {
                return;
            }
            mConnection.commitText(" ", 1);
            return;
        }
        // Only if the suggestions were made for exactly this word: typed "teh" with [teh, the]
        // deletes 3 chars and commits "the ".
        if (settingsValues.mAutoCorrectEnabled && mSuggestedWords.mWillAutoCorrect
                && typedWord.equals(mSuggestedWords.getWord(SuggestedWords.INDEX_OF_TYPED_WORD))) {
            final String correctedWord =
                    mSuggestedWords.getWord(SuggestedWords.INDEX_OF_AUTO_CORRECTION);
            mConnection.deleteTextBeforeCursor(typedWord.length());
            mConnection.commitText(correctedWord + " ", 1);
            final StatsUtils stats = mLatinIME.getStatsUtils();
            stats.onAutoCorrection(typedWord, correctedWord, false, mDictionaryFacilitator, "");
            stats.onWordCommitAutoCorrect(correctedWord, false);
            stats.onWordCommitTranslate();
            return;
        }
        onWordEnd(typedWord);
        mConnection.commitText(" ", 1);
    }

    /**
     * A second space right after a word and a space turns that space into a period.
     */
    private boolean tryDoubleSpacePeriod() {
        // "word" plus a space reads "d " here, so the space becomes ". "; after ", " the comma
        // fails the test and a plain space follows.
        final CharSequence before = mConnection.getTextBeforeCursor(2);
        if (before == null || before.length() < 2 || before.charAt(1) != ' '
                || !Character.isLetterOrDigit(before.charAt(0))) {
            return false;
        }
        mConnection.deleteTextBeforeCursor(1);
        mConnection.commitText(". ", 1);
        mLatinIME.getStatsUtils().onDoubleSpacePeriod();
        return true;
    }

    private void handleEnter() {
        onWordEnd(mConnection.getWordBeforeCursor());
        final EditorInfo editorInfo = mLatinIME.getCurrentInputEditorInfo();
        final int action = editorInfo == null ? EditorInfo.IME_ACTION_NONE
                : editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        final boolean noEnterAction = editorInfo == null
                || (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0;
        // Runs the editor's action, such as search or send, only if the editor names one and
        // hasn't asked for no enter action; otherwise it adds a line break, as it does when there
        // is no editor.
        if (!noEnterAction && action != EditorInfo.IME_ACTION_NONE
                && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
            mConnection.performEditorAction(action);
        } else {
            mConnection.commitText("\n", 1);
        }
    }

    private void handleBackspace() {
        // A selection takes priority: committing an empty string replaces it.
        final CharSequence selected = mConnection.getSelectedText();
        if (!TextUtils.isEmpty(selected)) {
            mConnection.commitText("", 1);
            mLatinIME.getStatsUtils().onBackspaceSelectedText(selected.length());
            return;
        }
        // Two chars let a surrogate pair be seen whole, so charCount gives 2 and both halves go.
        final CharSequence before = mConnection.getTextBeforeCursor(2);
        if (TextUtils.isEmpty(before)) {
            // Nothing before the cursor for the keyboard to delete: the editor gets the key.
            mLatinIME.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            return;
        }
        mConnection.deleteTextBeforeCursor(
                Character.charCount(Character.codePointBefore(before, before.length())));
        mLatinIME.getStatsUtils().onBackspacePressed(1);
    }

    private void onWordEnd(final String typedWord) {
        if (!typedWord.isEmpty()) {
            mLatinIME.getStatsUtils().onWordCommitUserTyped(typedWord, false);
            mLatinIME.getStatsUtils().onWordCommitTranslate();
        }
    }

    private void updateSuggestions(final SettingsValues settingsValues) {
        if (!settingsValues.mSuggestionsEnabled) {
            // The shared empty set never auto-corrects, so turning suggestions off also stops
            // auto-correction at space.
            mSuggestedWords = SuggestedWords.getEmptyInstance();
            mLatinIME.setNeutralSuggestionStrip();
            return;
        }
        // Under a phantom space the request is for an empty word rather than the word just picked.
        mSuggestedWords = mDictionaryFacilitator.getSuggestedWords(
                mPhantomSpace ? "" : mConnection.getWordBeforeCursor(), settingsValues.mAutoCorrectEnabled,
                ++mSequenceNumber);
        mLatinIME.showSuggestionStrip(mSuggestedWords);
    }
}
