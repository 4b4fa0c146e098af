/*
 * Loads one word list for the current locale on a background thread and answers word checks and
 * suggestion queries from it. resetDictionaries sets mLocale and clears mDictionary. A worker
 * thread then loads the list and publishes it only if the locale is unchanged. Until then, queries
 * see no dictionary and return empty or false. Readers copy the volatile field into a local once,
 * so a swap partway through a call can't mix two dictionaries.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.latin.SuggestedWords.SuggestedWordInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Gives the words of the current language's dictionary that fit the typed letters. A language's
 * dictionary is a word list: a downloaded one in files/dictionaries/LOCALE.dict, else the one that
 * ships in assets/dictionaries/LOCALE.dict.
 */
public class DictionaryFacilitator {
    private static final String TAG = DictionaryFacilitator.class.getSimpleName();
    public static final String DICTIONARIES_DIR = "dictionaries";
    public static final String DICTIONARY_EXTENSION = ".dict";
    /**
     * The typed word takes one of these slots, so at most 17 dictionary words are requested.
     */
    private static final int MAX_SUGGESTIONS = 18;

    private final Context mContext;
    /**
     * Volatile because the loader thread writes it and other threads read it; it is null while
     * loading or when no dictionary was found.
     */
    private volatile WordListDictionary mDictionary;
    private Locale mLocale;

    public DictionaryFacilitator(final Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Where a downloaded dictionary for the locale ("en_US", "de_DE" ...) is kept.
     */
    public static File getDictionaryFile(final Context context, final String locale) {
        // For example, "en_US" gives dictionaries/en_US.dict under the app's files directory.
        return new File(new File(context.getFilesDir(), DICTIONARIES_DIR), locale + DICTIONARY_EXTENSION);
    }

    public Locale getLocale() {
        return mLocale;
    }

    /**
     * Loads the dictionary of the locale on a background thread, unless it is the one loaded.
     */
    public void resetDictionaries(final Locale locale) {
        // A null locale is ignored. The same locale skips reloading only once its dictionary is
        // set, so a failed load is tried again on the next call.
        if (locale == null || (locale.equals(mLocale) && mDictionary != null)) {
            return;
        }
        mLocale = locale;
        // Cleared at once, so queries stop using the old language's words while the new one loads.
        mDictionary = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final WordListDictionary dictionary = loadDictionary(locale);
                // If another reset changed mLocale in the meantime, this result is dropped and the
                // newer thread publishes its own.
                if (locale.equals(mLocale)) {
                    mDictionary = dictionary;
                }
            }
        }, TAG).start();
    }

    /**
     * A downloaded dictionary of the locale, else the shipped one of the locale, else a shipped one
     * of the same language.
     */
    WordListDictionary loadDictionary(final Locale locale) {
        // Locale.toString gives the file name form, e.g. "en_US".
        final File file = getDictionaryFile(mContext, locale.toString());
        try {
            // A downloaded file takes priority over any shipped asset.
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    return new WordListDictionary(in, locale);
                }
            }
            final String[] assets = mContext.getAssets().list(DICTIONARIES_DIR);
            String found = null;
            // An exact name match wins and ends the search. Otherwise the first listed asset of
            // the same language is kept: for de_AT, with de_DE.dict and de_CH.dict shipped, the
            // one listed first is used.
            for (final String asset : assets != null ? assets : new String[0]) {
                if (asset.equals(locale + DICTIONARY_EXTENSION)) {
                    found = asset;
                    break;
                }
                if (found == null && asset.startsWith(locale.getLanguage() + "_")) {
                    found = asset;
                }
            }
            if (found != null) {
                try (InputStream in = mContext.getAssets().open(DICTIONARIES_DIR + "/" + found)) {
                    return new WordListDictionary(in, locale);
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot read the dictionary for " + locale, e);
        }
        // Null means no dictionary for the locale, and resetDictionaries then publishes null.
        return null;
    }

    public boolean hasAtLeastOneInitializedMainDictionary() {
        return mDictionary != null;
    }

    public boolean isValidWord(final String word) {
        final WordListDictionary dictionary = mDictionary;
        // A null or empty word is never valid, and no word is valid while no dictionary is loaded.
        return dictionary != null && !TextUtils.isEmpty(word) && dictionary.isValidWord(word);
    }

    /**
     * The typed word first, then the dictionary words that fit it, most likely first, written in
     * the typed word's case. Auto-correction commits the first of them when the typed word is not
     * a word of the dictionary.
     */
    public SuggestedWords getSuggestedWords(final String typedWord, final boolean autoCorrectEnabled,
                                            final int sequenceNumber) {
        final WordListDictionary dictionary = mDictionary;
        if (dictionary == null || TextUtils.isEmpty(typedWord)) {
            return SuggestedWords.getEmptyInstance();
        }
        // The typed word always comes first, with the top score Integer.MAX_VALUE and KIND_TYPED.
        final SuggestedWordInfo typedWordInfo = new SuggestedWordInfo(typedWord, "",
                Integer.MAX_VALUE, SuggestedWordInfo.KIND_TYPED, dictionary, -1, -1);
        final ArrayList<SuggestedWordInfo> words = new ArrayList<>();
        words.add(typedWordInfo);
        final List<String> found = dictionary.getSuggestions(typedWord, MAX_SUGGESTIONS - 1);
        for (int i = 0; i < found.size(); i++) {
            // Scores count down by position: with 3 words found they get 3, 2 and 1, which keeps
            // the dictionary's order.
            words.add(new SuggestedWordInfo(applyCase(typedWord, found.get(i)), "",
                    found.size() - i, SuggestedWordInfo.KIND_CORRECTION, dictionary, -1, -1));
        }
        final boolean typedWordValid = dictionary.isValidWord(typedWord);
        // Auto-correct needs the setting on, a typed word that isn't in the dictionary, and at
        // least one dictionary word besides the typed one.
        final boolean willAutoCorrect = autoCorrectEnabled && !typedWordValid && words.size() > 1;
        return new SuggestedWords(words, null, typedWordInfo, typedWordValid, willAutoCorrect,
                false, SuggestedWords.INPUT_STYLE_TYPING, sequenceNumber);
    }

    private String applyCase(final String typed, final String word) {
        // The length check sends a single capital such as "I" to the first-letter branch. For
        // example, "HEL" gives "HELLO", "Hel" gives "Hello" and "hel" gives "hello".
        if (typed.length() > 1 && typed.equals(typed.toUpperCase(mLocale))) {
            return word.toUpperCase(mLocale);
        }
        if (Character.isUpperCase(typed.codePointAt(0))) {
            return word.substring(0, 1).toUpperCase(mLocale) + word.substring(1);
        }
        return word;
    }
}
