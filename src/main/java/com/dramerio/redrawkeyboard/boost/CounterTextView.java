/*
 * Animates its text through a series of numbers. A ValueAnimator interpolates the given float
 * values, and each step is formatted with the current DecimalFormat. Starting a new count cancels
 * the one still running.
 */
package com.dramerio.redrawkeyboard.boost;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.DecimalFormat;

/**
 * A TextView that counts up to a number. With one value the count runs from 0 to it; with
 * several it passes through each in turn.
 */
public class CounterTextView extends AppCompatTextView {

    /**
     * The default pattern prints whole numbers only.
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("0");
    private ValueAnimator mAnimator;

    public CounterTextView(Context context) {
        super(context);
    }

    public CounterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDecimalFormat(DecimalFormat decimalFormat) {
        mDecimalFormat = decimalFormat;
    }

    public void startCount(int duration, float[] values) {
        if (mAnimator != null) {
            // Cancelling the old animator keeps two counts from writing to the text at the same
            // time.
            mAnimator.cancel();
        }
        // ofFloat treats one value as the end and starts from 0; several values are visited in
        // order. For example, {20, 45} counts 20 to 45.
        mAnimator = ValueAnimator.ofFloat(values);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The format is read on each frame, so changing it mid-count affects the next
                // frame.
                setText(mDecimalFormat.format(animation.getAnimatedValue()));
            }
        });
        mAnimator.start();
    }
}
