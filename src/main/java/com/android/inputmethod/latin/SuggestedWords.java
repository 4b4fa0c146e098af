/*
 * Holds one round of suggestions: the ordered list the strip shows, the raw candidates, and the
 * flags the input logic reads before committing a word. Every field is set once in the
 * constructor, and the lists are kept as passed, not copied. A single shared empty instance stands
 * for no suggestions, and it never auto-corrects because its flag is false.
 */
package com.android.inputmethod.latin;

import java.util.ArrayList;

/**
 * The words shown in the suggestion strip. By convention the typed word is at index 0 and the
 * word that auto-correction would commit is at index 1.
 */
public class SuggestedWords {
    public static final int INDEX_OF_TYPED_WORD = 0;
    public static final int INDEX_OF_AUTO_CORRECTION = 1;

    public static final int INPUT_STYLE_NONE = 0;
    public static final int INPUT_STYLE_TYPING = 1;

    private static final ArrayList<SuggestedWordInfo> EMPTY_WORD_INFO_LIST = new ArrayList<>(0);
    /**
     * Sequence number -1 and null typed-word info mark this set as coming from no request;
     * getTypedWordInfo on it returns null.
     */
    private static final SuggestedWords EMPTY = new SuggestedWords(
            EMPTY_WORD_INFO_LIST, null, null, false, false, false, INPUT_STYLE_NONE, -1);

    public final SuggestedWordInfo mTypedWordInfo;
    public final boolean mTypedWordValid;
    /**
     * Read by the space handler, which replaces the word before the cursor with the word at index
     * 1 only when this is true and index 0 still matches that word.
     */
    public final boolean mWillAutoCorrect;
    public final boolean mIsObsoleteSuggestions;
    public final int mInputStyle;
    /**
     * The number that went with the request that produced this set; the input logic raises it by
     * one for each request.
     */
    public final int mSequenceNumber;
    protected final ArrayList<SuggestedWordInfo> mSuggestedWordInfoList;
    public final ArrayList<SuggestedWordInfo> mRawSuggestions;

    public SuggestedWords(final ArrayList<SuggestedWordInfo> suggestedWordInfoList,
                          final ArrayList<SuggestedWordInfo> rawSuggestions,
                          final SuggestedWordInfo typedWordInfo,
                          final boolean typedWordValid,
                          final boolean willAutoCorrect,
                          final boolean isObsoleteSuggestions,
                          final int inputStyle,
                          final int sequenceNumber) {
        mSuggestedWordInfoList = suggestedWordInfoList;
        mRawSuggestions = rawSuggestions;
        mTypedWordInfo = typedWordInfo;
        mTypedWordValid = typedWordValid;
        mWillAutoCorrect = willAutoCorrect;
        mIsObsoleteSuggestions = isObsoleteSuggestions;
        mInputStyle = inputStyle;
        mSequenceNumber = sequenceNumber;
    }

    public static SuggestedWords getEmptyInstance() {
        return EMPTY;
    }

    public boolean isEmpty() {
        return mSuggestedWordInfoList.isEmpty();
    }

    public int size() {
        return mSuggestedWordInfoList.size();
    }

    /**
     * The index must be in 0..size()-1, or the list throws IndexOutOfBoundsException.
     */
    public String getWord(final int index) {
        return mSuggestedWordInfoList.get(index).mWord;
    }

    /**
     * The label is the word itself; no separate display text is kept.
     */
    public String getLabel(final int index) {
        return mSuggestedWordInfoList.get(index).mWord;
    }

    public SuggestedWordInfo getInfo(final int index) {
        return mSuggestedWordInfoList.get(index);
    }

    public SuggestedWordInfo getTypedWordInfo() {
        return mTypedWordInfo;
    }

    public static class SuggestedWordInfo {
        public static final int KIND_TYPED = 0;
        public static final int KIND_CORRECTION = 1;

        public final String mWord;
        public final String mPrevWordsContext;
        public final int mScore;
        public final int mKindAndFlags;
        public final Dictionary mSourceDict;
        public final int mIndexOfTouchPointOfSecondWord;
        public final int mAutoCommitFirstWordConfidence;

        public SuggestedWordInfo(final String word, final String prevWordsContext,
                                 final int score, final int kindAndFlags,
                                 final Dictionary sourceDict, final int indexOfTouchPointOfSecondWord,
                                 final int autoCommitFirstWordConfidence) {
            mWord = word;
            mPrevWordsContext = prevWordsContext;
            mScore = score;
            mKindAndFlags = kindAndFlags;
            mSourceDict = sourceDict;
            mIndexOfTouchPointOfSecondWord = indexOfTouchPointOfSecondWord;
            mAutoCommitFirstWordConfidence = autoCommitFirstWordConfidence;
        }
    }
}
