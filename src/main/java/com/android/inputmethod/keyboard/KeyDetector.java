/*
 * Maps a raw touch position to a key of the current keyboard. setKeyboard stores the keyboard and
 * an offset that is added to every touch, and detectHitKey tests the corrected point against each
 * key's hit box in sorted order. Hysteresis distances are kept squared so callers can compare them
 * with squared distances without a square root.
 */
package com.android.inputmethod.keyboard;

/**
 * Finds the key under a touch, in the keyboard's coordinates.
 */
public class KeyDetector {
    private final int mKeyHysteresisDistanceSquared;
    private final int mKeyHysteresisDistanceForSlidingModifierSquared;

    private Keyboard mKeyboard;
    private int mCorrectionX;
    private int mCorrectionY;

    /**
     * @param keyHysteresisDistance how far a finger may leave its key before another key takes
     *        over.
     * @param keyHysteresisDistanceForSlidingModifier the same for a finger sliding from a
     *        modifier key.
     */
    public KeyDetector(final float keyHysteresisDistance,
            final float keyHysteresisDistanceForSlidingModifier) {
        // The cast truncates: a distance of 10.5 squares to 110.25 and is stored as 110.
        mKeyHysteresisDistanceSquared = (int) (keyHysteresisDistance * keyHysteresisDistance);
        mKeyHysteresisDistanceForSlidingModifierSquared = (int) (
                keyHysteresisDistanceForSlidingModifier * keyHysteresisDistanceForSlidingModifier);
    }

    public void setKeyboard(final Keyboard keyboard, final float correctionX,
            final float correctionY) {
        mKeyboard = keyboard;
        // Corrections are truncated toward zero, so an offset of -3.7 becomes -3.
        mCorrectionX = (int) correctionX;
        mCorrectionY = (int) correctionY;
    }

    public int getKeyHysteresisDistanceSquared(final boolean isSlidingFromModifier) {
        return isSlidingFromModifier
                ? mKeyHysteresisDistanceForSlidingModifierSquared : mKeyHysteresisDistanceSquared;
    }

    public int getTouchX(final int x) {
        return x + mCorrectionX;
    }

    public int getTouchY(final int y) {
        return y + mCorrectionY;
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    /** The key whose cell holds the touch, or null outside the keys or on a spacer. */
    public Key detectHitKey(final int x, final int y) {
        if (mKeyboard == null) {
            return null;
        }
        final int touchX = getTouchX(x);
        final int touchY = getTouchY(y);
        // The first match wins, so where hit boxes overlap, the earlier key in row order takes the
        // touch.
        for (final Key key : mKeyboard.getSortedKeys()) {
            if (key.isOnKey(touchX, touchY)) {
                // A spacer ends the search instead of letting a later key claim the touch.
                return key.isSpacer() ? null : key;
            }
        }
        return null;
    }
}
