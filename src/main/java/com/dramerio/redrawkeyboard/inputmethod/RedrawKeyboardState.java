/*
 * Extends the base keyboard state machine with extra keyboards: menu, translate-language list, GIF
 * search, theme search and translate-not-active. Each is tracked by a public boolean flag. Each
 * protected set method clears the flags, sets its own, drops the recapitalize mode, remembers and
 * releases shift lock, then asks the RedrawSwitchActions callbacks to show the view. Saving copies
 * the flags into one saved-state object. Restoring picks the first saved extra mode in a fixed
 * order, and the static sRestoreState carries a pending restore into the next setAlphabetKeyboard
 * call.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import com.android.inputmethod.keyboard.internal.KeyboardState;

public class RedrawKeyboardState extends KeyboardState {

    /**
     * Callbacks that switch the visible view for each extra keyboard; the set methods below call
     * them after updating the flags.
     */
    public static interface RedrawSwitchActions extends SwitchActions {
        void setMenuKeyboard();

        void setGiphySearchKeyboard();

        void setThemeSearchKeyboard();

        void setTranslateNotActiveKeyboard();

        void setTranslateLangKeyboard();

        void setEncryptionDecryptedView();
    }

    public boolean mIsTranslateMode;
    public boolean mIsTranslateLangMode;
    public boolean mIsGiphySearchMode;
    public boolean mIsThemeSearchMode;
    public boolean mIsMenuKbMode;
    public boolean mIsEncryptionMode;
    public boolean mIsTranslateNotActiveMode;

    private RedrawSwitchActions mSwitchActions;
    private final RedrawSavedKeyboardState mSavedState = new RedrawSavedKeyboardState();
    /**
     * Static, so it is shared across all instances. True means the next setAlphabetKeyboard call
     * restores the saved keyboard instead of showing the alphabet.
     */
    public static boolean sRestoreState;

    public RedrawKeyboardState(final RedrawSwitchActions switchActions) {
        super(switchActions);
        mSwitchActions = switchActions;
    }

    /**
     * These public entry points only delegate to the matching protected setters.
     */
    public void onShowTranslateLanguagesKeyboard() {
        setTranslateLanguagesKeyboard();
    }

    public void onShowGiphySearchKeyboard() {
        setGiphySearchKeyboard();
    }

    public void onShowThemeSearchKeyboard() {
        setThemeSearchKeyboard();
    }

    public void onShowKeyboardMenu() {
        setMenuKeyboard();
    }

    public void onShowTranslateNotActiveKeyboard() {
        setTranslateNotActiveKeyboard();
    }

    @Override
    protected RedrawSavedKeyboardState getSavedKeyboardState() {
        return mSavedState;
    }

    @Override
    protected RedrawSwitchActions getSwitchActions() {
        // The cast holds because the constructor only accepts a RedrawSwitchActions and passes it
        // to the base.
        return (RedrawSwitchActions) super.getSwitchActions();
    }

    @Override
    protected void setAlphabetKeyboard(final int autoCapsFlags, final int recapitalizeMode) {
        // Example: the saved state was the GIF search keyboard, so onRestoreKeyboardState set
        // sRestoreState; when the base later asks for the alphabet, the saved keyboard is restored
        // instead.
        if (sRestoreState) {
            onRestoreKeyboardState(autoCapsFlags, recapitalizeMode);
            // Cleared after the call because onRestoreKeyboardState sets it again whenever the
            // saved state is not alphabet. Without this, every later alphabet request would
            // restore again.
            sRestoreState = false;
        } else {
            // Clears the extra mode flags first, so a menu or search flag does not stay set while
            // the alphabet is showing.
            resetAllKeyboards();
            super.setAlphabetKeyboard(autoCapsFlags, recapitalizeMode);
        }
    }

    protected static class RedrawSavedKeyboardState extends SavedKeyboardState {
        public boolean mIsTranslateMode;
        public boolean mIsTranslateLangMode;
        public boolean mIsGiphySearchMode;
        public boolean mIsMenuMode;
        public boolean mIsEncryptionMode;
        public boolean mIsTranslateNotActiveMode;
        public boolean mIsThemeSearchMode;
    }

    @Override
    protected void setEmojiKeyboard() {
        // Same reason as for the alphabet: no extra mode flag stays set while emoji is showing.
        resetAllKeyboards();
        super.setEmojiKeyboard();
    }

    @Override
    public void onSaveKeyboardState() {
        // Base fields are saved first, then the extra mode flags are copied so a later restore can
        // return to the same extra keyboard.
        super.onSaveKeyboardState();

        mSavedState.mIsTranslateMode = mIsTranslateMode;
        mSavedState.mIsMenuMode = mIsMenuKbMode;
        mSavedState.mIsTranslateLangMode = mIsTranslateLangMode;
        mSavedState.mIsGiphySearchMode = mIsGiphySearchMode;
        mSavedState.mIsTranslateNotActiveMode = mIsTranslateNotActiveMode;
        mSavedState.mIsEncryptionMode = mIsEncryptionMode;
        mSavedState.mIsThemeSearchMode = mIsThemeSearchMode;
    }

    @Override
    public void onLoadKeyboard(final int autoCapsFlags, final int recapitalizeMode) {
        // While RedrawKeyboardSwitcher.sIsFromStickers is set, the base load is skipped entirely,
        // leaving the current keyboard and its state untouched.
        if (!RedrawKeyboardSwitcher.sIsFromStickers) {
            super.onLoadKeyboard(autoCapsFlags, recapitalizeMode);
        }
    }

    @Override
    protected void onRestoreKeyboardState(final int autoCapsFlags, final int recapitalizeMode) {
        // Records whether a restore is still pending; setAlphabetKeyboard reads and then clears
        // this flag.
        if (!mSavedState.mIsAlphabetMode) {
            sRestoreState = true;
        } else {
            sRestoreState = false;
        }

        // Only one extra keyboard is restored, in this priority: menu, translate languages, GIF
        // search, translate-not-active, theme search. With none saved, the base restore runs.
        if (mSavedState.mIsMenuMode) {
            setMenuKeyboard();
        } else if (mSavedState.mIsTranslateLangMode) {
            setTranslateLanguagesKeyboard();
        } else if (mSavedState.mIsGiphySearchMode) {
            setGiphySearchKeyboard();
        } else if (mSavedState.mIsTranslateNotActiveMode) {
            setTranslateNotActiveKeyboard();
        } else if (mSavedState.mIsThemeSearchMode) {
            setThemeSearchKeyboard();
        } else {
            super.onRestoreKeyboardState(autoCapsFlags, recapitalizeMode);
        }
    }

    /**
     * Same sequence in all five setters: clear every flag, set this one, reset recapitalize mode
     * to -1, store whether the alphabet was shift-locked and then unlock it, and finally call the
     * switch action.
     */
    protected void setMenuKeyboard() {
        resetAllKeyboards();
        mIsMenuKbMode = true;
        mRecapitalizeMode = -1;

        mPrevMainKeyboardWasShiftLocked = mAlphabetShiftState.isShiftLocked();
        mAlphabetShiftState.setShiftLocked(false);
        getSwitchActions().setMenuKeyboard();
    }

    protected void setTranslateLanguagesKeyboard() {
        resetAllKeyboards();
        mIsTranslateLangMode = true;
        mRecapitalizeMode = -1;

        mPrevMainKeyboardWasShiftLocked = mAlphabetShiftState.isShiftLocked();
        mAlphabetShiftState.setShiftLocked(false);
        getSwitchActions().setTranslateLangKeyboard();
    }

    protected void setTranslateNotActiveKeyboard() {
        resetAllKeyboards();
        mIsTranslateNotActiveMode = true;
        mRecapitalizeMode = -1;

        mPrevMainKeyboardWasShiftLocked = mAlphabetShiftState.isShiftLocked();
        mAlphabetShiftState.setShiftLocked(false);
        getSwitchActions().setTranslateNotActiveKeyboard();
    }

    protected void setGiphySearchKeyboard() {
        resetAllKeyboards();
        mIsGiphySearchMode = true;
        mRecapitalizeMode = -1;

        mPrevMainKeyboardWasShiftLocked = mAlphabetShiftState.isShiftLocked();
        mAlphabetShiftState.setShiftLocked(false);
        getSwitchActions().setGiphySearchKeyboard();
    }

    protected void setThemeSearchKeyboard() {
        resetAllKeyboards();
        mIsThemeSearchMode = true;
        mRecapitalizeMode = -1;

        mPrevMainKeyboardWasShiftLocked = mAlphabetShiftState.isShiftLocked();
        mAlphabetShiftState.setShiftLocked(false);
        getSwitchActions().setThemeSearchKeyboard();
    }

    /**
     * Clears the alphabet, emoji and extra mode flags without choosing a keyboard. It runs at the
     * start of each switch so the flags describe only the new keyboard.
     */
    protected void resetAllKeyboards() {
        mIsAlphabetMode = false;
        mIsEmojiMode = false;
        mIsTranslateMode = false;
        mIsMenuKbMode = false;
        mIsTranslateLangMode = false;
        mIsGiphySearchMode = false;
        mIsThemeSearchMode = false;
        mIsTranslateNotActiveMode = false;
    }

    /**
     * Clears all keyboard mode flags and marks the alphabet keyboard as active.
     */
    protected void resetAlphabetKeyboardFlag() {
        resetAllKeyboards();
        mIsAlphabetMode = true;
    }
}
