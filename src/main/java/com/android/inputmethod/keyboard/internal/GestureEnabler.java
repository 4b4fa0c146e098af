/*
 * Combines three flags, set from outside, into one answer to whether gestures are handled. All
 * start false, so shouldHandleGesture stays false until both the dictionary availability and the
 * user setting are set true. A password field turns it off whatever the other two say.
 */
package com.android.inputmethod.keyboard.internal;

/**
 * Gestures are handled when the user turned them on, a main dictionary can decode them and the
 * field is not a password.
 */
public final class GestureEnabler {
    private boolean mMainDictionaryAvailable;
    private boolean mGestureHandlingEnabledByUser;
    private boolean mPasswordMode;

    public void setMainDictionaryAvailability(final boolean mainDictionaryAvailable) {
        mMainDictionaryAvailable = mainDictionaryAvailable;
    }

    public void setGestureHandlingEnabledByUser(final boolean gestureHandlingEnabledByUser) {
        mGestureHandlingEnabledByUser = gestureHandlingEnabledByUser;
    }

    public void setPasswordMode(final boolean passwordMode) {
        mPasswordMode = passwordMode;
    }

    public boolean shouldHandleGesture() {
        return mMainDictionaryAvailable && mGestureHandlingEnabledByUser && !mPasswordMode;
    }
}
