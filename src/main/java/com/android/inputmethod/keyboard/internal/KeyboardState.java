package com.android.inputmethod.keyboard.internal;

import com.android.inputmethod.event.Event;
import com.android.inputmethod.latin.common.Constants;

/**
 * The keyboard's mode: alphabet (unshifted, shifted for one letter, auto-shifted, caps lock),
 * symbols (two pages) or emoji. Key events move it from mode to mode and it asks the
 * SwitchActions to show the matching keyboard.
 */
public class KeyboardState {

    public interface SwitchActions {
        void setAlphabetKeyboard();

        void setAlphabetManualShiftedKeyboard();

        void setAlphabetAutomaticShiftedKeyboard();

        void setAlphabetShiftLockedKeyboard();

        void setSymbolsKeyboard();

        void setSymbolsShiftedKeyboard();

        void setEmojiKeyboard();

        void requestUpdatingShiftState(int autoCapsFlags, int recapitalizeMode);

        void startDoubleTapShiftKeyTimer();

        boolean isInDoubleTapShiftKeyTimeout();
    }

    /**
     * The mode kept across a reload of the keyboard (e.g. a configuration change).
     */
    public static class SavedKeyboardState {
        public boolean mIsValid;
        public boolean mIsAlphabetMode;
        public boolean mIsEmojiMode;
        public boolean mIsAlphabetShiftLocked;
        public boolean mIsShifted;
    }

    private final SwitchActions mSwitchActions;
    private final SavedKeyboardState mSavedKeyboardState = new SavedKeyboardState();

    protected final AlphabetShiftState mAlphabetShiftState = new AlphabetShiftState();
    protected boolean mIsAlphabetMode;
    protected boolean mIsEmojiMode;
    protected boolean mIsSymbolShifted;
    protected boolean mPrevMainKeyboardWasShiftLocked;
    // -1: no recapitalization going on.
    protected int mRecapitalizeMode = -1;

    public KeyboardState(final SwitchActions switchActions) {
        mSwitchActions = switchActions;
    }

    protected SwitchActions getSwitchActions() {
        return mSwitchActions;
    }

    protected SavedKeyboardState getSavedKeyboardState() {
        return mSavedKeyboardState;
    }

    public void onLoadKeyboard(final int autoCapsFlags, final int recapitalizeMode) {
        mAlphabetShiftState.setShiftLocked(false);
        mPrevMainKeyboardWasShiftLocked = false;
        final SavedKeyboardState state = getSavedKeyboardState();
        if (state.mIsValid) {
            state.mIsValid = false;
            onRestoreKeyboardState(autoCapsFlags, recapitalizeMode);
        } else {
            setAlphabetKeyboard(autoCapsFlags, recapitalizeMode);
        }
    }

    public void onSaveKeyboardState() {
        final SavedKeyboardState state = getSavedKeyboardState();
        state.mIsAlphabetMode = mIsAlphabetMode;
        state.mIsEmojiMode = mIsEmojiMode;
        if (mIsAlphabetMode) {
            state.mIsAlphabetShiftLocked = mAlphabetShiftState.isShiftLocked();
            state.mIsShifted = mAlphabetShiftState.isManualShifted();
        } else {
            state.mIsAlphabetShiftLocked = mPrevMainKeyboardWasShiftLocked;
            state.mIsShifted = mIsSymbolShifted;
        }
        state.mIsValid = true;
    }

    protected void onRestoreKeyboardState(final int autoCapsFlags, final int recapitalizeMode) {
        final SavedKeyboardState state = getSavedKeyboardState();
        if (state.mIsAlphabetMode) {
            setAlphabetKeyboard(autoCapsFlags, recapitalizeMode);
            if (state.mIsAlphabetShiftLocked) {
                setShiftLocked(true);
            } else if (state.mIsShifted) {
                setManualShifted();
            }
            return;
        }
        if (state.mIsEmojiMode) {
            setEmojiKeyboard();
        } else {
            setSymbolsKeyboard(state.mIsShifted);
        }
        mPrevMainKeyboardWasShiftLocked = state.mIsAlphabetShiftLocked;
    }

    protected void setAlphabetKeyboard(final int autoCapsFlags, final int recapitalizeMode) {
        mIsAlphabetMode = true;
        mIsEmojiMode = false;
        mIsSymbolShifted = false;
        mRecapitalizeMode = -1;
        mAlphabetShiftState.setUnshifted();
        mSwitchActions.setAlphabetKeyboard();
        // Caps lock that was on when the alphabet was left comes back with it.
        if (mPrevMainKeyboardWasShiftLocked) {
            mPrevMainKeyboardWasShiftLocked = false;
            setShiftLocked(true);
        } else {
            mSwitchActions.requestUpdatingShiftState(autoCapsFlags, recapitalizeMode);
        }
    }

    protected void setEmojiKeyboard() {
        mIsAlphabetMode = false;
        mIsEmojiMode = true;
        mRecapitalizeMode = -1;
        mPrevMainKeyboardWasShiftLocked = mAlphabetShiftState.isShiftLocked();
        mAlphabetShiftState.setShiftLocked(false);
        mSwitchActions.setEmojiKeyboard();
    }

    private void setSymbolsKeyboard(final boolean shifted) {
        mIsAlphabetMode = false;
        mIsEmojiMode = false;
        mIsSymbolShifted = shifted;
        mRecapitalizeMode = -1;
        if (shifted) {
            mSwitchActions.setSymbolsShiftedKeyboard();
        } else {
            mSwitchActions.setSymbolsKeyboard();
        }
    }

    private void setShiftLocked(final boolean locked) {
        mAlphabetShiftState.setShiftLocked(locked);
        if (locked) {
            mSwitchActions.setAlphabetShiftLockedKeyboard();
        } else {
            mSwitchActions.setAlphabetKeyboard();
        }
    }

    private void setManualShifted() {
        mAlphabetShiftState.setShifted(true);
        mSwitchActions.setAlphabetManualShiftedKeyboard();
    }

    private void setUnshifted() {
        mAlphabetShiftState.setUnshifted();
        mSwitchActions.setAlphabetKeyboard();
    }

    /**
     * Follows the editor's auto-caps state while the user has not shifted by hand.
     */
    public void onUpdateShiftState(final int autoCapsFlags, final int recapitalizeMode) {
        if (!mIsAlphabetMode || mAlphabetShiftState.isShiftLocked()
                || mAlphabetShiftState.isManualShifted()) {
            return;
        }
        if (autoCapsFlags != 0) {
            if (!mAlphabetShiftState.isAutomaticShifted()) {
                mAlphabetShiftState.setShifted(false);
                mSwitchActions.setAlphabetAutomaticShiftedKeyboard();
            }
        } else if (mAlphabetShiftState.isAutomaticShifted()) {
            setUnshifted();
        }
    }

    /**
     * Called after each key's input has reached the editor.
     */
    public void onEvent(final Event event, final int autoCapsFlags, final int recapitalizeMode) {
        switch (event.getCode()) {
        case Constants.CODE_SHIFT:
            onShiftKey();
            break;
        case Constants.CODE_CAPSLOCK:
            if (mIsAlphabetMode) {
                setShiftLocked(!mAlphabetShiftState.isShiftLocked());
            }
            break;
        case Constants.CODE_SWITCH_ALPHA_SYMBOL:
            if (mIsAlphabetMode) {
                mPrevMainKeyboardWasShiftLocked = mAlphabetShiftState.isShiftLocked();
                mAlphabetShiftState.setShiftLocked(false);
                setSymbolsKeyboard(false);
            } else {
                setAlphabetKeyboard(autoCapsFlags, recapitalizeMode);
            }
            break;
        case Constants.CODE_EMOJI:
            setEmojiKeyboard();
            break;
        case Constants.CODE_ALPHA_FROM_EMOJI:
            setAlphabetKeyboard(autoCapsFlags, recapitalizeMode);
            break;
        default:
            // A one-shot shift ends with the key typed after it.
            if (mIsAlphabetMode && mAlphabetShiftState.isManualShifted()) {
                setUnshifted();
            }
            onUpdateShiftState(autoCapsFlags, recapitalizeMode);
            break;
        }
    }

    private void onShiftKey() {
        if (!mIsAlphabetMode) {
            if (!mIsEmojiMode) {
                setSymbolsKeyboard(!mIsSymbolShifted);
            }
            return;
        }
        if (mAlphabetShiftState.isShiftLocked()) {
            setShiftLocked(false);
        } else if (mAlphabetShiftState.isManualShifted()
                && mSwitchActions.isInDoubleTapShiftKeyTimeout()) {
            // A second tap on shift right after the first one locks it.
            setShiftLocked(true);
        } else if (mAlphabetShiftState.isShiftedOrShiftLocked()) {
            setUnshifted();
        } else {
            setManualShifted();
            mSwitchActions.startDoubleTapShiftKeyTimer();
        }
    }
}
