/*
 * Lays suggestions into a strip the caller passes in by moving pre-built word and divider views
 * into it: at most three words, and never more than there are word views. The caller owns both
 * view lists. setKeyboardTheme must run before layout for the theme colour to apply.
 */
package com.android.inputmethod.latin.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.SuggestedWords;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

import java.util.ArrayList;

/**
 * Puts the first suggestions into the strip, equal widths with dividers between them, in the
 * theme's top-bar text colour.
 */
public class SuggestionStripLayoutHelper {
    private static final int SUGGESTIONS_COUNT_IN_STRIP = 3;

    private final ArrayList<TextView> mWordViews;
    private final ArrayList<View> mDividerViews;
    private int mTextColor;
    /**
     * Stays false until a theme with a top bar arrives; a later theme without one does not clear
     * it, so the previous colour stays.
     */
    private boolean mHasTextColor;

    public SuggestionStripLayoutHelper(final Context context, final AttributeSet attrs, final int defStyle,
                                       final ArrayList<TextView> wordViews, final ArrayList<View> dividerViews,
                                       final ArrayList<TextView> debugInfoViews) {
        // The lists are held by reference, so changes the caller makes to them show up here.
        mWordViews = wordViews;
        mDividerViews = dividerViews;
    }

    public void setKeyboardTheme(final KeyboardThemeResources theme) {
        if (theme.topbar != null) {
            mTextColor = theme.topbar.topbarTextColor;
            mHasTextColor = true;
        }
    }

    /**
     * Returns the index of the first suggestion that did not fit in the strip.
     */
    public int layoutAndReturnStartIndexOfMoreSuggestions(final Context context,
            final SuggestedWords suggestedWords, final ViewGroup stripView,
            final View.OnClickListener listener) {
        // With 5 suggestions and 3 word views, count is 3 and 3 is returned, so suggestions from
        // index 3 on are the ones that did not fit. Word i needs a divider at index i, so
        // mDividerViews must hold at least count entries.
        final int count = Math.min(Math.min(suggestedWords.size(), SUGGESTIONS_COUNT_IN_STRIP),
                mWordViews.size());
        for (int index = 0; index < count; index++) {
            if (index > 0) {
                final View divider = mDividerViews.get(index);
                // A view can still sit in a strip from an earlier layout, and addView throws for a
                // view that already has a parent.
                detach(divider);
                stripView.addView(divider);
            }
            final TextView wordView = mWordViews.get(index);
            detach(wordView);
            wordView.setText(suggestedWords.getLabel(index));
            // The tag carries the suggestion index, so the shared click listener can tell which
            // word was tapped.
            wordView.setTag(index);
            wordView.setGravity(Gravity.CENTER);
            wordView.setSingleLine(true);
            wordView.setOnClickListener(listener);
            if (mHasTextColor) {
                wordView.setTextColor(mTextColor);
            }
            // Zero width with weight 1 splits the strip's width equally among the words; dividers
            // keep their own layout params.
            stripView.addView(wordView, new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        }
        return count;
    }

    private static void detach(final View view) {
        final ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
