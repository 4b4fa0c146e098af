/*
 * Converts a spacing value into TextView letter spacing by scaling it down by ten.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose letters are spread apart; a spacing of 1 adds a tenth of the text size
 * between letters.
 */
public class LetterSpacingTextView extends AppCompatTextView {

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpacing(float spacing) {
        // setLetterSpacing works in ems. A spacing of 2 becomes 0.2 em, which is 4 px at a 20 px
        // text size.
        setLetterSpacing(spacing / 10f);
    }
}
