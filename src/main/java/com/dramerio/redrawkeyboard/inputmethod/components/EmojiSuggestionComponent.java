package com.dramerio.redrawkeyboard.inputmethod.components;

import com.android.inputmethod.keyboard.emoji.tags.EmojiTagLoader;
import com.android.inputmethod.keyboard.emoji.tags.SpecificationLDML;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.SuggestedWords.SuggestedWordInfo;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;

import java.util.ArrayList;

/**
 * With emoji predictions on, puts the emoji whose tags match the typed word into the strip, right
 * after the typed word and the likeliest word, so picking one replaces the typed word by it.
 */
public class EmojiSuggestionComponent extends RedrawKeyboardComponent {
    private static final int EMOJI_POSITION = 2;

    private SpecificationLDML mSpecificationLDML;
    private SuggestedWords mSuggestedWords;

    public EmojiSuggestionComponent(final RedrawInputMethodService service) {
        super(service);
    }

    @Override
    public void onCreate() {
        mSpecificationLDML = new EmojiTagLoader(getContext()).getLdml();
    }

    @Override
    public SuggestedWords getSuggestedWords() {
        return mSuggestedWords;
    }

    @Override
    public boolean changeBeforeShowSuggestionStrip(final SuggestedWords suggestions,
                                                   final Runnable callbackWhenTranslationFinished) {
        final SuggestedWordInfo typedWordInfo = suggestions.getTypedWordInfo();
        if (mSpecificationLDML == null || typedWordInfo == null
                || !RedrawPreferences.getInstance().isEmojiPredictionEnabled()) {
            return false;
        }
        final ArrayList<String> emojis = new ArrayList<>();
        for (final SpecificationLDML.Annotations.EmojiInfo info : mSpecificationLDML.mAnnotations.list) {
            for (final String tag : info.getTags()) {
                if (tag.equalsIgnoreCase(typedWordInfo.mWord) && !emojis.contains(info.getEmoji())) {
                    emojis.add(info.getEmoji());
                }
            }
        }
        if (emojis.isEmpty()) {
            return false;
        }
        final ArrayList<SuggestedWordInfo> words = new ArrayList<>();
        for (int i = 0; i < suggestions.size(); i++) {
            words.add(suggestions.getInfo(i));
        }
        int position = Math.min(EMOJI_POSITION, words.size());
        for (final String emoji : emojis) {
            words.add(position++, new SuggestedWordInfo(emoji, "", 1, 1,
                    Dictionary.DICTIONARY_HARDCODED, -1, -1));
        }
        mSuggestedWords = new SuggestedWords(words, suggestions.mRawSuggestions, typedWordInfo,
                suggestions.mTypedWordValid, suggestions.mWillAutoCorrect,
                suggestions.mIsObsoleteSuggestions, suggestions.mInputStyle, suggestions.mSequenceNumber);
        callbackWhenTranslationFinished.run();
        return true;
    }
}
