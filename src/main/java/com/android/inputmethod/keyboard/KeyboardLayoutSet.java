/*
 * Builds and caches the keyboards for one editor and size. The Builder fills a Params record.
 * getKeyboard maps the requested element id to one the input class allows, then returns the cached
 * keyboard for it, or builds one from an XML layout and stores it. Build failures are rethrown as
 * KeyboardLayoutSetException carrying the KeyboardId, so the caller knows which keyboard failed.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.SparseArray;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.internal.KeyboardBuilder;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.RichInputMethodSubtype;

import java.util.Locale;

/**
 * The keyboards of one editor and size, one per element id, built from res/xml on first use.
 */
public final class KeyboardLayoutSet {
    private final Context mContext;
    private final Params mParams;
    /**
     * Keyed by the mapped element id, so several requested ids can share one keyboard instance.
     */
    private final SparseArray<Keyboard> mKeyboards = new SparseArray<>();

    @SuppressWarnings("serial")
    public static final class KeyboardLayoutSetException extends RuntimeException {
        public final KeyboardId mKeyboardId;

        public KeyboardLayoutSetException(final Throwable cause, final KeyboardId keyboardId) {
            super(cause);
            mKeyboardId = keyboardId;
        }
    }

    /**
     * Shared by reference: build() hands the Builder's own Params to the set, so setters called on
     * the Builder after build() still change this set.
     */
    private static final class Params {
        EditorInfo mEditorInfo;
        RichInputMethodSubtype mSubtype;
        int mKeyboardWidth;
        int mKeyboardHeight;
        boolean mVoiceInputKeyEnabled;
        boolean mLanguageSwitchKeyEnabled;
        boolean mSplitLayoutEnabledByUser;
    }

    private KeyboardLayoutSet(final Context context, final Params params) {
        mContext = context;
        mParams = params;
    }

    /**
     * An element id with no layout of its own gets the alphabet keyboard. Number and phone
     * fields get their pads in place of the alphabet. A view whose theme names a layoutSetKeyboard
     * (the numbers row) gets that keyboard for every element id.
     */
    public Keyboard getKeyboard(final int keyboardLayoutSetElementId) {
        // Mapping comes first, so in a phone field a request for symbols returns the cached phone
        // keyboard.
        final int elementId = getLayoutElementId(keyboardLayoutSetElementId);
        Keyboard keyboard = mKeyboards.get(elementId);
        if (keyboard != null) {
            return keyboard;
        }
        // The id records the mapped element id, not the requested one.
        final KeyboardId id = new KeyboardId(elementId, mParams.mEditorInfo,
                mParams.mKeyboardWidth, mParams.mKeyboardHeight, mParams.mVoiceInputKeyEnabled,
                mParams.mLanguageSwitchKeyEnabled);
        // The locale comes from the first locale of the current resource configuration.
        final Locale locale = mContext.getResources().getConfiguration().getLocales().get(0);
        // When the theme sets layoutSetKeyboard, that resource wins over the element's own layout
        // for every id; otherwise getResourceId falls back to getXmlId.
        final TypedArray a = mContext.obtainStyledAttributes(new int[] { R.attr.layoutSetKeyboard });
        final int xmlId = a.getResourceId(0, getXmlId(elementId));
        // The TypedArray is recycled before the build, so it is released even if building throws.
        a.recycle();
        try {
            keyboard = new KeyboardBuilder(mContext.getResources(), id, locale).build(xmlId);
        } catch (final Exception e) {
            throw new KeyboardLayoutSetException(e, id);
        }
        mKeyboards.put(elementId, keyboard);
        return keyboard;
    }

    private int getLayoutElementId(final int elementId) {
        // With no EditorInfo the field counts as text, so the requested element id decides.
        final int inputClass = mParams.mEditorInfo == null ? InputType.TYPE_CLASS_TEXT
                : mParams.mEditorInfo.inputType & InputType.TYPE_MASK_CLASS;
        if (inputClass == InputType.TYPE_CLASS_PHONE) {
            return KeyboardId.ELEMENT_PHONE;
        }
        // Datetime fields share the number pad.
        if (inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_DATETIME) {
            return KeyboardId.ELEMENT_NUMBER;
        }
        switch (elementId) {
        case KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED:
        case KeyboardId.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED:
        case KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED:
        case KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED:
        case KeyboardId.ELEMENT_SYMBOLS:
        case KeyboardId.ELEMENT_SYMBOLS_SHIFTED:
            return elementId;
        // Alphabet, phone, number and unknown ids in a text field all fall back to the alphabet;
        // for example, ELEMENT_PHONE requested for a text field gives ELEMENT_ALPHABET.
        default:
            return KeyboardId.ELEMENT_ALPHABET;
        }
    }

    /**
     * Every alphabet state, shifted or not, loads the same qwerty layout; only the cache keeps
     * them apart.
     */
    private static int getXmlId(final int elementId) {
        switch (elementId) {
        case KeyboardId.ELEMENT_SYMBOLS:
            return R.xml.kbd_symbols;
        case KeyboardId.ELEMENT_SYMBOLS_SHIFTED:
            return R.xml.kbd_symbols_shift;
        case KeyboardId.ELEMENT_PHONE:
            return R.xml.kbd_phone;
        case KeyboardId.ELEMENT_NUMBER:
            return R.xml.kbd_number;
        default:
            return R.xml.kbd_qwerty;
        }
    }

    /**
     * Geometry stays 0 and the flags stay false unless their setters are called; each setter
     * returns this for chaining.
     */
    public static final class Builder {
        private final Context mContext;
        private final Params mParams = new Params();

        public Builder(final Context context, final EditorInfo editorInfo) {
            mContext = context;
            mParams.mEditorInfo = editorInfo;
        }

        public Builder setKeyboardGeometry(final int keyboardWidth, final int keyboardHeight) {
            mParams.mKeyboardWidth = keyboardWidth;
            mParams.mKeyboardHeight = keyboardHeight;
            return this;
        }

        public Builder setSubtype(final RichInputMethodSubtype subtype) {
            mParams.mSubtype = subtype;
            return this;
        }

        public Builder setVoiceInputKeyEnabled(final boolean enabled) {
            mParams.mVoiceInputKeyEnabled = enabled;
            return this;
        }

        public Builder setLanguageSwitchKeyEnabled(final boolean enabled) {
            mParams.mLanguageSwitchKeyEnabled = enabled;
            return this;
        }

        public Builder setSplitLayoutEnabledByUser(final boolean enabled) {
            mParams.mSplitLayoutEnabledByUser = enabled;
            return this;
        }

        public KeyboardLayoutSet build() {
            return new KeyboardLayoutSet(mContext, mParams);
        }
    }
}
