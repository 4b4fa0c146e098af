/*
 * Shows a strip of emoji suggestions derived from the word suggestions the keyboard produces. In
 * setSuggestions, each incoming SuggestedWords list is replaced by up to three emoji whose
 * annotation tags match suggested words. A SuggestionStripLayoutHelper then lays out that result
 * using a prebuilt pool of word, divider and debug views. The annotation data is loaded once, in a
 * task posted to a Handler after construction, and until it arrives every suggestion list becomes
 * an empty one. Tapping an emoji view passes the matching entry to the listener as a manually
 * picked suggestion.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.android.inputmethod.keyboard.emoji.tags.EmojiTagLoader;
import com.android.inputmethod.keyboard.emoji.tags.SpecificationLDML;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.suggestions.SuggestionStripLayoutHelper;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.Compat;

import java.util.ArrayList;
import java.util.List;

public class RedrawEmojiSuggestionStripView extends SuggestionStripView implements View.OnClickListener {
             private static final String TAG = "RedrawEmojiSuggestionStripView";
             private static final float DEBUG_INFO_TEXT_SIZE_IN_DIP = 6.0f;
             private static final int MAX_EMOJI = 3;

             /**
              * After conversion this holds the emoji list, not the raw words, so onClick indexes
              * into what is actually shown.
              */
             private SuggestedWords mSuggestedWords = SuggestedWords.getEmptyInstance();

             private final ViewGroup mSuggestionsStrip;
             private final ArrayList<TextView> mWordViews = new ArrayList<>();
             private final ArrayList<TextView> mDebugInfoViews = new ArrayList<>();
             private final ArrayList<View> mDividerViews = new ArrayList<>();
             private final SuggestionStripLayoutHelper mLayoutHelper;
                 /**
                  * Null until the posted loader task has run, and it stays null if the loader
                  * returns null.
                  */
                 private SpecificationLDML mSpecificationLDML = null;

             private final ViewGroup mSuggestionsStripLayout;

            KeyboardThemeResources mKeyboardTheme;

             public RedrawEmojiSuggestionStripView(final Context context, final AttributeSet attrs) {
                     this(context, attrs, R.attr.emojiStripViewStyle);
                 }

             public RedrawEmojiSuggestionStripView(final Context context, final AttributeSet attrs, final int defStyle) {
                     super(context, attrs, defStyle);

                     LayoutInflater inflater = LayoutInflater.from(context);
                     inflater.inflate(R.layout.emoji_prediction_strip, this);
                     mSuggestionsStripLayout = (ViewGroup) findViewById(R.id.emoji_suggestions_strip_layout);
                     mSuggestionsStrip = (ViewGroup) findViewById(R.id.suggestions_strip);

                     // Builds a fixed pool of 18 word views, dividers and debug labels for the
                     // layout helper to fill the strip from. Every word view shares this object as
                     // its click listener.
                     for (int i = 0; i < 18; i++) {
                             final TextView word = new TextView(context, null, R.attr.suggestionWordStyle);
                             word.setOnClickListener(this);
                             mWordViews.add(word);
                             mDividerViews.add(inflater.inflate(R.layout.suggestion_divider, null));
                             final TextView info = new TextView(context, null, R.attr.suggestionWordStyle);
                             info.setTextColor(Color.WHITE);
                             info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEBUG_INFO_TEXT_SIZE_IN_DIP);
                             mDebugInfoViews.add(info);
                         }

                     mLayoutHelper = new SuggestionStripLayoutHelper(context, attrs, defStyle, mWordViews, mDividerViews, mDebugInfoViews);

                     // The Handler uses the looper of the constructing thread, so the tag data
                     // loads in a later message on that thread rather than during inflation.
                     // Suggestions that arrive before then produce no emoji.
                     new Handler().post(new Runnable() {
                                     @Override
                                     public void run() {
                                             final EmojiTagLoader loader = new EmojiTagLoader(getContext());
                                             mSpecificationLDML = loader.getLdml();
                                             if (mSpecificationLDML == null) {
                                             Log.e(TAG, "got null mSpecificationLDML");
                                             }
                                         }
                                 });
                 }

             public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
                     mKeyboardTheme = keyboardTheme;
                     mLayoutHelper.setKeyboardTheme(keyboardTheme);
                     // The theme background goes on the suggestions_background child inside the
                     // inflated layout, not on this view itself.
                     Compat.setViewBackgroundDrawable(mSuggestionsStripLayout.findViewById(R.id.suggestions_background), keyboardTheme.topbar.background);
                 }

             public void clear() {
                     // Debug views may sit under parents other than the strip, so each one is
                     // detached on its own so it can be reused in the next layout.
                     mSuggestionsStrip.removeAllViews();
                     removeAllDebugInfoViews();
                 }

             private void removeAllDebugInfoViews() {
                     for (TextView debugInfoView : mDebugInfoViews) {
                             final ViewParent parent = debugInfoView.getParent();
                             if (parent instanceof ViewGroup) {
                                     ((ViewGroup) parent).removeView(debugInfoView);
                                 }
                         }
                 }

             private void changeFromWordsToEmoji() {
                     final SuggestedWords suggestedWords = mSuggestedWords;
                     final int size = suggestedWords.size();
                     // An empty input returns early and leaves mSuggestedWords as the list just
                     // assigned.
                     if (size <= 0) {
                             return;
                         }
                     ArrayList<String> emojis = new ArrayList<String>();
                     // With no annotations loaded, emojiSize is 0 and the inner search never runs.
                     // No emoji are found, so the list becomes the empty instance.
                     int emojiSize = (mSpecificationLDML!=null) ? mSpecificationLDML.mAnnotations.list.size() : 0;
                     int emojiTagScore = 0;
                    String keyWord;
                    SpecificationLDML.Annotations.EmojiInfo info;
                    List<String> emojiTags;

                    // Suggestions are scanned in order, and each one adds at most one emoji: its
                    // best tag match across all annotations. The same emoji can be added for two
                    // different words.
                    for (int i = 0; i < size; i++) {
                         keyWord = suggestedWords.getLabel(i);
                         int emojiBestScore = Integer.MIN_VALUE;
                         String emojiForKeyWord ="";
                         for (int j = 0; j < emojiSize; j++) {
                             info = mSpecificationLDML.mAnnotations.list.get(j);
                             emojiTags = info.getTags();
                             int mTagsSize = emojiTags.size();
                             for (int k = 0; k < mTagsSize; k++) {
                                 String emojiTag = emojiTags.get(k);
                                 if (keyWord.compareToIgnoreCase(emojiTag)==0) {
                                     // earlier tags and earlier suggestions score higher
                                     emojiTagScore = (Integer.MAX_VALUE-(k+1)*100-(i+1)*100);
                                     // For one word i is fixed, so only the tag position changes
                                     // the score. For example, i=0 and k=2 give MAX_VALUE minus
                                     // 300 minus 100. Because the comparison is strict, a tie
                                     // keeps the annotation found first.
                                     if (emojiTagScore > emojiBestScore) {
                                         emojiBestScore = emojiTagScore;
                                         emojiForKeyWord = info.getEmoji();
                                     }
                                 }
                             }
                         }
                         if (!emojiForKeyWord.isEmpty()) {
                             emojis.add(emojiForKeyWord);
                                 // Scanning of further suggestions stops once MAX_EMOJI, which is
                                 // 3, emoji have been collected.
                                 if (emojis.size()>=MAX_EMOJI)
                                     break;
                             }
                     }
                     if (!emojis.isEmpty()) {
                             ArrayList<SuggestedWords.SuggestedWordInfo> lst = new ArrayList<>();
                             for (String emoji : emojis){
                                     // Each emoji becomes its own suggestion entry tagged with the
                                     // hardcoded dictionary. The typed-word info and flags of the
                                     // original list are carried into the rebuilt list.
                                     lst.add(new SuggestedWords.SuggestedWordInfo(emoji, "", 1, 1, Dictionary.DICTIONARY_HARDCODED, -1, -1));
                             }
                             // rebuild the suggested words data
                             mSuggestedWords = new SuggestedWords(lst, null, suggestedWords.getTypedWordInfo(),
                                             suggestedWords.mTypedWordValid, suggestedWords.mWillAutoCorrect,
                                             suggestedWords.mIsObsoleteSuggestions,
                                             suggestedWords.mInputStyle, suggestedWords.mSequenceNumber);
                         } else {
                             mSuggestedWords = SuggestedWords.getEmptyInstance();
                         }
                 }

             @Override
             public void setSuggestions(final SuggestedWords suggestedWords, final boolean isRtlLanguage) {
                     // Clearing first removes the previous entries and debug views, so the helper
                     // lays out into an empty strip.
                     this.clear();
                     mSuggestedWords = suggestedWords;

                     // Must run after mSuggestedWords is assigned, because the conversion both
                     // reads and overwrites that field.
                     changeFromWordsToEmoji();

                     // set layout parameters, get number of new suggestions
                     mLayoutHelper.layoutAndReturnStartIndexOfMoreSuggestions(getContext(),
                                     mSuggestedWords, mSuggestionsStrip, this);
                 }

             @Override
             public void onClick(final View view) {
                     final Object tag = view.getTag();
                     // Only views whose tag is an Integer, the index of the shown entry, are
                     // handled; any other view is ignored.
                     if (!(tag instanceof Integer)) {
                             return;
                         }
                     final int index = (Integer) tag;
                     // Ignores indexes beyond the current list, for example a view left over from
                     // a longer earlier list.
                     if (index >= mSuggestedWords.size()) {
                             return;
                         }
                     final SuggestedWords.SuggestedWordInfo wordInfo = mSuggestedWords.getInfo(index);
                     getListener().pickSuggestionManually(wordInfo);
                 }
         }
