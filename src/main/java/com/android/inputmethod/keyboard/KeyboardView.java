/*
 * Holds the keyboard to display, its draw parameters and the theme's vertical touch correction. It
 * sizes itself to the keyboard's height and turns key changes into invalidations. Drawing the keys
 * is left to subclasses; this class only marks areas dirty.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.android.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.android.inputmethod.latin.R;

/**
 * A view that shows a {@link Keyboard}. Subclasses draw the keys.
 */
public class KeyboardView extends View {
    /**
     * One instance is reused across keyboards; setKeyboard updates it in place from the most
     * common key height.
     */
    private final KeyVisualAttributes mKeyDrawParams = new KeyVisualAttributes();
    private final float mVerticalCorrection;
    private Keyboard mKeyboard;

    public KeyboardView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray keyboardViewAttr = context.obtainStyledAttributes(attrs,
                R.styleable.KeyboardView, defStyle, 0);
        // Read once from the style; 0 when unset.
        mVerticalCorrection = keyboardViewAttr.getDimension(
                R.styleable.KeyboardView_verticalCorrection, 0);
        keyboardViewAttr.recycle();
    }

    public void setHardwareAcceleratedDrawingEnabled(final boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    public void setKeyboard(final Keyboard keyboard) {
        mKeyboard = keyboard;
        // A null keyboard keeps the previous draw params but still invalidates the view.
        if (keyboard != null) {
            mKeyDrawParams.updateParams(keyboard.mMostCommonKeyHeight);
        }
        invalidateAllKeys();
    }

    /**
     * As high as its keyboard plus the padding, unless the parent sets the height. Before it has
     * a keyboard, as a plain view (in a scroll view: its minimum height).
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mKeyboard != null) {
            // Only the height is replaced; the width stays as the superclass measured it.
            // resolveSize honours an exact spec and caps at an at-most spec. Example: a 600 px
            // keyboard with 10 px top and bottom padding asks for 620, but an at-most spec of 500
            // yields 500.
            setMeasuredDimension(getMeasuredWidth(), resolveSize(
                    mKeyboard.mOccupiedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        }
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    public float getVerticalCorrection() {
        return mVerticalCorrection;
    }

    public KeyVisualAttributes getKeyDrawParams() {
        return mKeyDrawParams;
    }

    public void invalidateAllKeys() {
        invalidate();
    }

    public void invalidateKey(final Key key) {
        if (key == null) {
            return;
        }
        // Key bounds are in keyboard coordinates, so adding the padding moves them into view
        // coordinates; the drawn bounds exclude the gaps, so neighbouring gaps are not redrawn.
        final int x = key.getX() + getPaddingLeft();
        final int y = key.getY() + getPaddingTop();
        invalidate(x, y, x + key.getWidth(), y + key.getHeight());
    }
}
