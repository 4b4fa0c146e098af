/*
 * Connects KeyboardState to the views. It implements SwitchActions by turning each state callback
 * into setKeyboard with an element id, forwards typed events and shift updates to the state, and
 * times the double-tap window for the shift key. The subclass supplies the views, the
 * KeyboardState and the current layout set, and does the actual showing of keyboards.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.event.Event;
import com.android.inputmethod.keyboard.internal.KeyboardState;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.RichInputMethodSubtype;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;

/**
 * Owns the keyboard views of the input view and shows the keyboard that the KeyboardState asks
 * for, by element id; the subclass makes the views and loads the keyboards.
 */
public abstract class KeyboardSwitcher implements KeyboardState.SwitchActions {
    protected final LatinIME mLatinIME;
    protected final RichInputMethodManager mRichImm;
    private final Context mThemeContext;
    /**
     * The uptime in milliseconds at which the double-tap window closes. It stays 0 until the first
     * start, so the window check is false before then.
     */
    private long mDoubleTapShiftKeyTimeout;

    public KeyboardSwitcher(final LatinIME latinIme) {
        mLatinIME = latinIme;
        mRichImm = latinIme.mRichImm;
        // Context built from the IME with the app theme applied.
        mThemeContext = new ContextThemeWrapper(latinIme, R.style.AppTheme);
    }

    public abstract View onCreateInputView(boolean isHardwareAccelerated);

    public abstract MainKeyboardView getMainKeyboardView();

    public abstract SuggestionStripView getSuggestionStripView();

    public abstract SuggestionStripView getEmojiSuggestionStripView();

    public abstract KeyboardView getNumbersView();

    public Context getThemeContext() {
        return mThemeContext;
    }

    public RichInputMethodSubtype getCurrentSubtype() {
        return mRichImm.getCurrentSubtype();
    }

    protected abstract KeyboardState getKeyboardState();

    protected abstract KeyboardLayoutSet getCurrentkeyboardLayoutSet();

    protected abstract boolean isKeyboardVisible();

    public abstract void loadKeyboard(EditorInfo editorInfo, SettingsValues settingsValues,
            int currentAutoCapsState, int currentRecapitalizeState);

    public void saveKeyboardState() {
        // Delegates to the state the subclass supplies; nothing is stored here.
        getKeyboardState().onSaveKeyboardState();
    }

    /**
     * Lets the keyboard state follow a key that has been typed.
     */
    public void onEvent(final Event event, final int currentAutoCapsState,
            final int currentRecapitalizeState) {
        getKeyboardState().onEvent(event, currentAutoCapsState, currentRecapitalizeState);
    }

    /**
     * Shows the keyboard of this element id (KeyboardId.ELEMENT_*).
     */
    protected abstract void setKeyboard(int keyboardId);

    //region KeyboardState.SwitchActions
    @Override
    public void setAlphabetKeyboard() {
        // Each SwitchActions callback only picks an element id; KeyboardLayoutSet then maps it to
        // what the field allows.
        setKeyboard(KeyboardId.ELEMENT_ALPHABET);
    }

    @Override
    public void setAlphabetManualShiftedKeyboard() {
        setKeyboard(KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED);
    }

    @Override
    public void setAlphabetAutomaticShiftedKeyboard() {
        setKeyboard(KeyboardId.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED);
    }

    @Override
    public void setAlphabetShiftLockedKeyboard() {
        setKeyboard(KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED);
    }

    @Override
    public void setSymbolsKeyboard() {
        setKeyboard(KeyboardId.ELEMENT_SYMBOLS);
    }

    @Override
    public void setSymbolsShiftedKeyboard() {
        setKeyboard(KeyboardId.ELEMENT_SYMBOLS_SHIFTED);
    }

    @Override
    public void requestUpdatingShiftState(final int autoCapsFlags, final int recapitalizeMode) {
        // The state asks for an update through this action and gets the caps flags and
        // recapitalize mode handed back.
        getKeyboardState().onUpdateShiftState(autoCapsFlags, recapitalizeMode);
    }

    @Override
    public void startDoubleTapShiftKeyTimer() {
        // Example: a tap at uptime 10000 with a 300 ms system double-tap timeout opens the window
        // until 10300.
        mDoubleTapShiftKeyTimeout = SystemClock.uptimeMillis() + ViewConfiguration.getDoubleTapTimeout();
    }

    @Override
    public boolean isInDoubleTapShiftKeyTimeout() {
        // The comparison is strict, so a second tap exactly at the deadline falls outside the
        // window.
        return SystemClock.uptimeMillis() < mDoubleTapShiftKeyTimeout;
    }
    //endregion
}
