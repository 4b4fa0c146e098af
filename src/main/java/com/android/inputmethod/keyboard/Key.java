/*
 * Models one key as immutable layout data plus a pressed flag. The constructor turns the layout
 * cell into drawn bounds, inset by half the gaps, and a hit box that covers the full cell. Hit
 * testing uses isOnKey and squaredDistanceToEdge on the hit box, while the view uses the drawn
 * bounds for invalidation and the select methods for background, colour, typeface and size.
 * Predicates on mCode classify space, shift, delete and shortcut keys for preview, modifier and
 * repeat handling.
 */
package com.android.inputmethod.keyboard;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.android.inputmethod.keyboard.internal.MoreKeySpec;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.StringUtils;

/**
 * One key of a {@link Keyboard}: what it types, how it is labelled and where it sits. The visual
 * bounds leave half the key gap on each side; the hit box covers the whole cell.
 */
public class Key {
    /**
     * Drawable state sets; the empty array selects the unpressed look.
     */
    private static final int[] STATE_NORMAL = {};
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};

    private final int mCode;
    private final String mLabel;
    private final String mOutputText;
    private final String mHintLabel;
    private final int mIconId;
    private final MoreKeySpec[] mMoreKeys;
    private final boolean mFunctional;
    private final boolean mSpacer;
    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;
    /**
     * Allocated once and filled in the constructor; it holds the full cell without the gap inset.
     */
    private final Rect mHitBox = new Rect();
    /**
     * The only mutable field: set by onPressed and onReleased, and read when the background state
     * is chosen.
     */
    private boolean mPressed;

    public Key(final String label, final int code, final String outputText, final int iconId,
            final String hintLabel, final MoreKeySpec[] moreKeys, final boolean functional,
            final boolean spacer, final int x, final int y, final int width, final int height,
            final int horizontalGap, final int verticalGap) {
        mLabel = label;
        mCode = code;
        mOutputText = outputText;
        mIconId = iconId;
        mHintLabel = hintLabel;
        mMoreKeys = moreKeys;
        mFunctional = functional;
        mSpacer = spacer;
        // Example: x=100, width=60 and gap 6 give drawn x 103 and width 54, while the hit box
        // spans 100 to 160. Integer division makes an odd gap of 5 inset 2 on the left and 3 on
        // the right.
        mX = x + horizontalGap / 2;
        mY = y + verticalGap / 2;
        mWidth = width - horizontalGap;
        mHeight = height - verticalGap;
        mHitBox.set(x, y, x + width, y + height);
    }

    public int getCode() {
        return mCode;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getOutputText() {
        return mOutputText;
    }

    public String getHintLabel() {
        return mHintLabel;
    }

    public int getIconId() {
        return mIconId;
    }

    public MoreKeySpec[] getMoreKeys() {
        return mMoreKeys;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isSpacer() {
        return mSpacer;
    }

    /** Functional keys (shift, delete, enter, layout switches) show no preview. */
    public boolean noKeyPreview() {
        // Space gets no preview even when it is not marked functional.
        return mFunctional || mCode == Constants.CODE_SPACE;
    }

    public boolean isModifier() {
        return mCode == Constants.CODE_SHIFT || mCode == Constants.CODE_SWITCH_ALPHA_SYMBOL;
    }

    public boolean isRepeatable() {
        return mCode == Constants.CODE_DELETE;
    }

    /** The voice key is the key whose more keys hold the voice input shortcut. */
    public boolean isVoiceKey() {
        // A key without more keys is never the voice key.
        if (mMoreKeys == null) {
            return false;
        }
        for (final MoreKeySpec moreKey : mMoreKeys) {
            if (moreKey.mCode == Constants.CODE_SHORTCUT) {
                return true;
            }
        }
        return false;
    }

    public void onPressed() {
        mPressed = true;
    }

    public void onReleased() {
        mPressed = false;
    }

    public boolean isOnKey(final int x, final int y) {
        return mHitBox.contains(x, y);
    }

    public int squaredDistanceToEdge(final int x, final int y) {
        // Clamps the point into the hit box; Rect right and bottom are exclusive, hence the -1.
        // Example: box 0..100 by 0..50 and touch (110,60) give edge (99,49) and distance
        // 121+121=242. A point inside the box gives 0.
        final int edgeX = Math.max(mHitBox.left, Math.min(x, mHitBox.right - 1));
        final int edgeY = Math.max(mHitBox.top, Math.min(y, mHitBox.bottom - 1));
        final int dx = x - edgeX;
        final int dy = y - edgeY;
        return dx * dx + dy * dy;
    }

    /**
     * Picks the functional, space or normal background and sets its pressed state.
     */
    public Drawable selectBackgroundDrawable(final Drawable keyBackground,
            final Drawable functionalKeyBackground, final Drawable spacebarBackground) {
        final Drawable background;
        if (mFunctional) {
            background = functionalKeyBackground;
        } else if (mCode == Constants.CODE_SPACE) {
            background = spacebarBackground;
        } else {
            background = keyBackground;
        }
        // The drawable passed in is changed in place, so its state reflects only the key most
        // recently selected.
        background.setState(mPressed ? STATE_PRESSED : STATE_NORMAL);
        return background;
    }

    public int selectTextColor(final KeyVisualAttributes params) {
        return params.mTextColor;
    }

    public Typeface selectTypeface(final KeyVisualAttributes params) {
        return params.mTypeface;
    }

    public int selectTextSize(final KeyVisualAttributes params) {
        // A label of exactly one code point, such as a single letter or a surrogate pair, uses the
        // letter size; longer labels use the label size.
        return StringUtils.codePointCount(mLabel) == 1 ? params.mLetterSize : params.mLabelSize;
    }
}
