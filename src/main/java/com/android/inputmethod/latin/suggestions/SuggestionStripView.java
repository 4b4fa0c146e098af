/*
 * Holds the listener that a concrete strip hands a tapped suggestion to. Subclasses decide in
 * setSuggestions how the words are laid out, and are told there whether the language reads right
 * to left.
 */
package com.android.inputmethod.latin.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.SuggestedWords.SuggestedWordInfo;

/**
 * Base of the strips that show suggested words; a tap on a word goes to the listener.
 */
public abstract class SuggestionStripView extends RelativeLayout {

    public interface Listener {
        void pickSuggestionManually(SuggestedWordInfo word);
    }

    /**
     * Null until setListener is called, so getListener can return null.
     */
    private Listener mListener;

    public SuggestionStripView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(final Listener listener) {
        mListener = listener;
    }

    public Listener getListener() {
        return mListener;
    }

    public abstract void setSuggestions(SuggestedWords suggestedWords, boolean isRtlLanguage);
}
