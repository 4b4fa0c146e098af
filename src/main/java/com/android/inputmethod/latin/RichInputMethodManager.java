/*
 * Talks to the system input method manager on behalf of one input method, named by the component
 * of the context's own class. It keeps the last set of extra subtypes so that a current subtype
 * can still be resolved when the system reports none.
 */
package com.android.inputmethod.latin;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

/**
 * The input method manager as this keyboard uses it: its own subtypes and the current one.
 */
public class RichInputMethodManager {
    private final InputMethodManager mImm;
    private final String mInputMethodId;
    private InputMethodSubtype[] mAdditionalSubtypes = new InputMethodSubtype[0];

    public RichInputMethodManager(final Context context) {
        mImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This short component name identifies the input method in every manager call, so the
        // context passed in must be the input method service itself.
        mInputMethodId = new ComponentName(context, context.getClass()).flattenToShortString();
    }

    public void setAdditionalInputMethodSubtypes(final InputMethodSubtype[] subtypes) {
        mAdditionalSubtypes = subtypes;
        mImm.setAdditionalInputMethodSubtypes(mInputMethodId, subtypes);
    }

    @SuppressWarnings("deprecation")
    public void setInputMethodAndSubtype(final IBinder token, final InputMethodSubtype subtype) {
        mImm.setInputMethodAndSubtype(token, mInputMethodId, subtype);
    }

    /**
     * The subtype that the system has selected for this keyboard, else the one this keyboard
     * added for its language.
     */
    public RichInputMethodSubtype getCurrentSubtype() {
        InputMethodSubtype subtype = mImm.getCurrentInputMethodSubtype();
        // Until extra subtypes are set the array is empty, so a null system subtype passes through
        // and the wrapper falls back to its default locale.
        if (subtype == null && mAdditionalSubtypes.length > 0) {
            subtype = mAdditionalSubtypes[0];
        }
        return new RichInputMethodSubtype(subtype);
    }

    public Locale getCurrentSubtypeLocale() {
        return getCurrentSubtype().getLocale();
    }
}
