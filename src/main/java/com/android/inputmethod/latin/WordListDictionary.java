/*
 * Loads a whole word list into three parallel arrays sorted by lower-case key and answers lookups
 * by binary search over those keys. Suggestions come in two passes. The first is a contiguous
 * range of completions found from the search's insertion point. The second is a full scan for
 * words one edit away. Each pass is sorted by frequency, and the two are joined until the limit is
 * reached. Case is folded with the dictionary's locale both when loading and when searching, so
 * the two always agree.
 */
package com.android.inputmethod.latin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A main dictionary read from a plain word list: one "word TAB frequency" per line, UTF-8, lines
 * starting with '#' ignored. Words are kept sorted by their lower-case form, so the words that
 * start with a prefix form one range.
 */
public class WordListDictionary extends Dictionary {
    private final Locale mLocale;
    private final String[] mKeys;
    private final String[] mWords;
    private final int[] mFrequencies;

    public WordListDictionary(final InputStream in, final Locale locale) throws IOException {
        super(TYPE_MAIN);
        mLocale = locale;
        final ArrayList<String[]> entries = new ArrayList<>();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Splits on any run of whitespace, so columns after the second are ignored; a missing
            // frequency becomes "0".
            final String[] parts = line.split("\\s+");
            final String frequency = parts.length > 1 ? parts[1] : "0";
            entries.add(new String[] { parts[0].toLowerCase(locale), parts[0], frequency });
        }
        // Keys must be in String.compareTo order because Arrays.binarySearch relies on the same
        // natural ordering. Words differing only in case get equal keys, and both are kept.
        Collections.sort(entries, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[0].compareTo(b[0]);
            }
        });
        final int size = entries.size();
        mKeys = new String[size];
        mWords = new String[size];
        mFrequencies = new int[size];
        for (int i = 0; i < size; i++) {
            mKeys[i] = entries.get(i)[0];
            mWords[i] = entries.get(i)[1];
            try {
                mFrequencies[i] = Integer.parseInt(entries.get(i)[2]);
            } catch (NumberFormatException e) {
                // An unreadable frequency counts as 0 instead of failing the load.
                mFrequencies[i] = 0;
            }
        }
    }

    public Locale getLocale() {
        return mLocale;
    }

    public boolean isValidWord(final String word) {
        return Arrays.binarySearch(mKeys, word.toLowerCase(mLocale)) >= 0;
    }

    /**
     * The words that start with the typed letters, then the words one typo away from them (one
     * letter wrong, missing, extra or two letters swapped), each group most frequent first.
     */
    public List<String> getSuggestions(final String typed, final int max) {
        final String key = typed.toLowerCase(mLocale);
        final ArrayList<Integer> completions = new ArrayList<>();
        int start = Arrays.binarySearch(mKeys, key);
        if (start < 0) {
            // A miss returns -(insertion point) - 1. Turning that back gives the first key not
            // below the typed one, which is where any completions begin.
            start = -start - 1;
        }
        for (int i = start; i < mKeys.length && mKeys[i].startsWith(key); i++) {
            // The typed word itself is not offered. For an empty typed word every key matches, so
            // the result is the most frequent words overall.
            if (!mKeys[i].equals(key)) {
                completions.add(i);
            }
        }
        final ArrayList<Integer> corrections = new ArrayList<>();
        // Single letters skip the typo pass, which scans every key.
        if (key.length() > 1) {
            for (int i = 0; i < mKeys.length; i++) {
                // Keys starting with the typed word are already completions, so they are skipped
                // here to avoid listing them twice.
                if (!mKeys[i].startsWith(key) && isOneTypoAway(key, mKeys[i])) {
                    corrections.add(i);
                }
            }
        }
        final Comparator<Integer> byFrequency = new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return mFrequencies[b] - mFrequencies[a];
            }
        };
        // Collections.sort is stable, so words with equal frequency keep their key order.
        Collections.sort(completions, byFrequency);
        Collections.sort(corrections, byFrequency);
        final ArrayList<String> result = new ArrayList<>();
        for (int i : completions) {
            if (result.size() >= max) break;
            result.add(mWords[i]);
        }
        for (int i : corrections) {
            if (result.size() >= max) break;
            result.add(mWords[i]);
        }
        return result;
    }

    private static boolean isOneTypoAway(final String a, final String b) {
        final int la = a.length();
        final int lb = b.length();
        if (Math.abs(la - lb) > 1) {
            return false;
        }
        // i becomes the length of the common prefix, and every kind of typo is then checked at the
        // first position that differs.
        int i = 0;
        while (i < la && i < lb && a.charAt(i) == b.charAt(i)) {
            i++;
        }
        // Identical strings are not one typo apart.
        if (i == la && i == lb) {
            return false;
        }
        if (la == lb) {
            // Substitution: everything after the differing char matches.
            if (a.regionMatches(i + 1, b, i + 1, la - i - 1)) {
                return true;
            }
            // Swap: for "teh" and "the", i = 1 and the tails "h" and "e" differ, but e/h equals
            // h/e swapped and the empty rest matches, so the result is true.
            return i + 1 < la && a.charAt(i) == b.charAt(i + 1) && a.charAt(i + 1) == b.charAt(i)
                    && a.regionMatches(i + 2, b, i + 2, la - i - 2);
        }
        if (la < lb) {
            // b has one extra char at i: for "cat" and "cart", i = 2 and a's "t" matches b's tail
            // after the "r".
            return a.regionMatches(i, b, i + 1, la - i);
        }
        // Otherwise a is the longer one and its char at i is the extra one.
        return a.regionMatches(i + 1, b, i, lb - i);
    }
}
