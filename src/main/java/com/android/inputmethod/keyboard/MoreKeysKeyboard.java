/*
 * Builds a pop-up keyboard from a parent key's more keys. Builder settles one key size when it is
 * constructed: the key preview's size for a lone more key, or a size taken from the measured
 * labels. build() then places the more keys left to right and row by row in a grid of that size.
 * It returns a Keyboard that shares the parent keyboard's id and icons set.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Paint;

import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.keyboard.internal.MoreKeySpec;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard of a key's more keys: rows of at most {@link #MAX_COLUMNS} keys, each key as wide
 * as the widest label needs and at least as wide as the parent keyboard's keys.
 */
public final class MoreKeysKeyboard {
    /**
     * Caps the number of columns, so a sixth more key starts a second row.
     */
    private static final int MAX_COLUMNS = 5;

    private MoreKeysKeyboard() {}

    public static final class Builder {
        private final Key mParentKey;
        private final Keyboard mParentKeyboard;
        /**
         * One size for every key in the panel, fixed in the constructor and used by build() both
         * as the grid step and for the keyboard's bounds.
         */
        private final int mKeyWidth;
        private final int mKeyHeight;

        /**
         * @param isSingleMoreKeyWithPreview a single more key takes the key preview's size
         * @param paintToMeasure the paint the labels are drawn with
         */
        public Builder(final Context context, final Key parentKey, final Keyboard parentKeyboard,
                final boolean isSingleMoreKeyWithPreview, final int keyPreviewVisibleWidth,
                final int keyPreviewVisibleHeight, final Paint paintToMeasure) {
            mParentKey = parentKey;
            mParentKeyboard = parentKeyboard;
            if (isSingleMoreKeyWithPreview) {
                mKeyWidth = keyPreviewVisibleWidth;
                mKeyHeight = keyPreviewVisibleHeight;
            } else {
                int maxLabelWidth = 0;
                // The parent key must have more keys here, since the loop measures every spec's
                // label.
                for (final MoreKeySpec spec : parentKey.getMoreKeys()) {
                    maxLabelWidth = Math.max(maxLabelWidth,
                            (int) paintToMeasure.measureText(spec.mLabel));
                }
                // Half the text size as padding on each side of the label.
                final int padding = (int) paintToMeasure.getTextSize();
                // Example: labels measuring 30 and 52 pixels at text size 40 give 52 + 40 = 92,
                // which is kept unless the parent's most common key width is larger.
                mKeyWidth = Math.max(parentKeyboard.mMostCommonKeyWidth, maxLabelWidth + padding);
                mKeyHeight = parentKeyboard.mMostCommonKeyHeight;
            }
        }

        public Keyboard build() {
            final MoreKeySpec[] moreKeys = mParentKey.getMoreKeys();
            // Needs at least one more key, because columns is the divisor. Example: 7 more keys
            // give columns = 5 and rows = (7 + 4) / 5 = 2, so keys 5 and 6 sit in the second row
            // at x = 0 and x = mKeyWidth.
            final int columns = Math.min(moreKeys.length, MAX_COLUMNS);
            final int rows = (moreKeys.length + columns - 1) / columns;
            final List<Key> keys = new ArrayList<>();
            for (int i = 0; i < moreKeys.length; i++) {
                final MoreKeySpec spec = moreKeys[i];
                final int x = (i % columns) * mKeyWidth;
                final int y = (i / columns) * mKeyHeight;
                keys.add(new Key(spec.mLabel, spec.mCode, spec.mOutputText,
                        KeyboardIconsSet.ICON_UNDEFINED, null, null, false, false, x, y,
                        mKeyWidth, mKeyHeight, 0, 0));
            }
            // The occupied size is the full grid, so a last row that is not full leaves empty
            // space at its right end.
            return new Keyboard(mParentKeyboard.mId, mParentKeyboard.mIconsSet,
                    columns * mKeyWidth, rows * mKeyHeight, mKeyWidth, mKeyHeight, keys);
        }
    }
}
