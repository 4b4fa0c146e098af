/*
 * Keeps one of four shift states in a single int and answers queries about it. Caps lock wins over
 * one-off shifts: setShifted does nothing while locked, and only setUnshifted or
 * setShiftLocked(false) leaves the lock.
 */
package com.android.inputmethod.keyboard.internal;

/**
 * Shift state of the alphabet keyboard: unshifted, shifted by the user for one letter, shifted
 * automatically (auto-caps), or shift-locked (caps lock).
 */
public final class AlphabetShiftState {
    private static final int UNSHIFTED = 0;
    private static final int MANUAL_SHIFTED = 1;
    private static final int AUTOMATIC_SHIFTED = 2;
    private static final int SHIFT_LOCKED = 3;

    private int mState = UNSHIFTED;

    public void setShifted(final boolean manual) {
        // While locked, shifting is ignored.
        if (mState != SHIFT_LOCKED) {
            mState = manual ? MANUAL_SHIFTED : AUTOMATIC_SHIFTED;
        }
    }

    public void setUnshifted() {
        mState = UNSHIFTED;
    }

    public void setShiftLocked(final boolean locked) {
        if (locked) {
            mState = SHIFT_LOCKED;
        } else if (mState == SHIFT_LOCKED) {
            mState = UNSHIFTED;
        }
    }

    public boolean isShiftLocked() {
        return mState == SHIFT_LOCKED;
    }

    public boolean isShiftedOrShiftLocked() {
        // True for manual, automatic and locked shift alike.
        return mState != UNSHIFTED;
    }

    public boolean isManualShifted() {
        return mState == MANUAL_SHIFTED;
    }

    public boolean isAutomaticShifted() {
        return mState == AUTOMATIC_SHIFTED;
    }
}
