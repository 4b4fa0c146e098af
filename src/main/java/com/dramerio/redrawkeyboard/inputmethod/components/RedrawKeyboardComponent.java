/*
 * Base class for the input method's pluggable components. It holds the owning service and gives
 * every lifecycle, suggestion, translation and key-event hook an empty, null or false default, so
 * a subclass overrides only the hooks it needs. The service is passed once to the constructor and
 * also serves as the Context, since an InputMethodService is a Context.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.event.Event;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.common.InputPointers;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;

import javax.annotation.Nonnull;

public abstract class RedrawKeyboardComponent implements KeyboardActionListener {

    /**
     * Set once in the constructor and never replaced, so getContext and getService always return
     * the same object.
     */
    private final RedrawInputMethodService mService;

    public RedrawKeyboardComponent(RedrawInputMethodService inputMethodService) {
        mService = inputMethodService;
    }

    public Context getContext() {
        return mService;
    }

    public RedrawInputMethodService getService() {
        return mService;
    }

    public void setInputView(RedrawInputView inputView) {}

    public void onStartInput(EditorInfo editorInfo, boolean restarting) {}

    public void onFinishInput() {}

    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {}

    public void onFinishInputView(boolean finishingInput) {}

    public void onCreate() {}

    public void onDestroy() {}

    /**
     * Defaults to null; only subclasses that override it supply words.
     */
    public SuggestedWords getSuggestedWords() {
        return null;
    }

    public void pickSuggestionManually(SuggestedWords.SuggestedWordInfo word) {}

    public boolean doTranslateText() {
        return false;
    }

    public boolean doEncryptText() {
        return false;
    }

    /**
     * The default returns false without touching the suggestions or running the callback.
     */
    public boolean changeBeforeShowSuggestionStrip(final SuggestedWords suggestions,
                                                   Runnable callbackWhenTranslationFinished) {
        return false;
    }

    public void onEvent(@Nonnull Event event) {}

    public void onComputeInsets(InputMethodService.Insets outInsets) {}

    public void switchToNextSubtype() {}

    /**
     * KeyboardActionListener callbacks
     */

    @Override
    public void onCodeInput(int codePoint, int x, int y, boolean isKeyRepeat) {}

    @Override
    public void onTextInput(String text) {}

    @Override
    public boolean onCustomRequest(int requestCode) {
        return false;
    }

    @Override
    public void onCancelInput() {}

    @Override
    public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {}

    @Override
    public void onReleaseKey(int primaryCode, boolean withSliding) {}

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

    /**
     * Not part of KeyboardActionListener; an extra no-op hook that takes the swipe direction as a
     * string.
     */
    public void onSwipeInput(String direction) {}
}
