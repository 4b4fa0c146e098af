/*
 * Defines the callbacks through which the keyboard view hands presses, releases, typed codes,
 * text, batch input and cancellations to its consumer. Adapter implements every method as a no-op,
 * with onCustomRequest returning false, so a subclass overrides only what it needs. EMPTY_LISTENER
 * is a shared Adapter used where no listener has been set.
 */
package com.android.inputmethod.keyboard;

import com.android.inputmethod.latin.common.InputPointers;

public interface KeyboardActionListener {
    /**
     * Called when the user presses a key, before the key is sent.
     *
     * @param primaryCode the code of the key that was pressed
     * @param repeatCount how many times the key was repeated; 0 for the first press
     * @param isSinglePointer true if no other finger is on the keyboard
     */
    void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer);

    /**
     * Called when the user releases a key, after the key was sent.
     *
     * @param withSliding true if the finger slid off the key instead of lifting from it
     */
    void onReleaseKey(int primaryCode, boolean withSliding);

    /**
     * Sends a key code to the listener.
     *
     * @param x x-coordinate of the touch in the keyboard, or a negative value if unknown
     * @param y y-coordinate of the touch in the keyboard, or a negative value if unknown
     */
    void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat);

    /** Sends a string of characters to the listener. */
    void onTextInput(String text);

    void onStartBatchInput();

    void onUpdateBatchInput(InputPointers batchPointers);

    void onEndBatchInput(InputPointers batchPointers);

    void onCancelBatchInput();

    /** Called when a sliding input (finger moved off its key and lifted) is finished. */
    void onFinishSlidingInput();

    /** Called when the user cancels input, e.g. by dismissing the more keys panel. */
    void onCancelInput();

    /** Sends a request the keyboard cannot fulfil itself; returns true if it was handled. */
    boolean onCustomRequest(int requestCode);

    /**
     * Interface fields are implicitly public static final, so this one stateless instance is
     * shared by every user.
     */
    KeyboardActionListener EMPTY_LISTENER = new Adapter();

    /**
     * As a member of an interface, this class is implicitly public and static.
     */
    class Adapter implements KeyboardActionListener {
        @Override
        public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {}
        @Override
        public void onReleaseKey(int primaryCode, boolean withSliding) {}
        @Override
        public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {}
        @Override
        public void onTextInput(String text) {}
        @Override
        public void onStartBatchInput() {}
        @Override
        public void onUpdateBatchInput(InputPointers batchPointers) {}
        @Override
        public void onEndBatchInput(InputPointers batchPointers) {}
        @Override
        public void onCancelBatchInput() {}
        @Override
        public void onFinishSlidingInput() {}
        @Override
        public void onCancelInput() {}
        @Override
        public boolean onCustomRequest(int requestCode) {
            return false;
        }
    }
}
