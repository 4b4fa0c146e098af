/*
 * Lets pointer trackers start and cancel their delayed key repeat and long press without depending
 * on how the delay is run.
 */
package com.android.inputmethod.keyboard.internal;

import com.android.inputmethod.keyboard.PointerTracker;

/**
 * The delayed actions of pointer trackers: key repeat and long press.
 */
public interface TimerProxy {
    /**
     * repeatCount comes back with the repeat callback; TimerHandler treats delay as milliseconds.
     */
    void startKeyRepeatTimerOf(PointerTracker tracker, int repeatCount, int delay);

    void startLongPressTimerOf(PointerTracker tracker, int delay);

    void cancelLongPressTimersOf(PointerTracker tracker);

    /** Cancels both the key repeat and the long press of the tracker. */
    void cancelKeyTimersOf(PointerTracker tracker);

    /**
     * True while any key repeat is pending.
     */
    boolean isInKeyRepeat();
}
