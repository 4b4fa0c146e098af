/*
 * Holds one built keyboard: its id, icon set, occupied size, most common key size, and its keys in
 * a read-only list in row order. Key lookups scan that list linearly.
 */
package com.android.inputmethod.keyboard;

import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;

import java.util.Collections;
import java.util.List;

/**
 * The keys of one keyboard, laid out to its occupied width and height.
 */
public class Keyboard {
    public final KeyboardId mId;
    public final KeyboardIconsSet mIconsSet;
    public final int mOccupiedWidth;
    public final int mOccupiedHeight;
    public final int mMostCommonKeyWidth;
    public final int mMostCommonKeyHeight;
    private final List<Key> mSortedKeys;

    public Keyboard(final KeyboardId id, final KeyboardIconsSet iconsSet, final int occupiedWidth,
            final int occupiedHeight, final int mostCommonKeyWidth, final int mostCommonKeyHeight,
            final List<Key> sortedKeys) {
        mId = id;
        mIconsSet = iconsSet;
        mOccupiedWidth = occupiedWidth;
        mOccupiedHeight = occupiedHeight;
        mMostCommonKeyWidth = mostCommonKeyWidth;
        mMostCommonKeyHeight = mostCommonKeyHeight;
        // The list is wrapped as a view, not copied, so later changes to the caller's list still
        // show through, but users of this class cannot modify it.
        mSortedKeys = Collections.unmodifiableList(sortedKeys);
    }

    /** Keys in rows from top to bottom, each row from left to right. */
    public List<Key> getSortedKeys() {
        return mSortedKeys;
    }

    public Key getKey(final int code) {
        // Returns the first key with this code, or null; with duplicate codes the earliest key in
        // row order wins.
        for (final Key key : mSortedKeys) {
            if (key.getCode() == code) {
                return key;
            }
        }
        return null;
    }
}
