/*
 * A TextView that wraps its text in quote icons. The opening icon is painted in onDraw at the left
 * of the first line, and the text is shifted right to make room. The closing icon is an image span
 * added by setText at the end of the text. Both icons are lifted so their tops line up with the
 * top of a capital letter, measured with getFontCapHeight.
 */
package com.dramerio.redrawkeyboard.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dramerio.redrawkeyboard.R;

public class QuoteView extends TextView {
    /**
     * Scratch rect for measuring the cap height, reused on each draw.
     */
    private final Rect mTextBounds = new Rect();
    private Drawable mStartQuote;

    public QuoteView(Context context) {
        super(context);
        init(context);
    }

    public QuoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Appends a no-break space and attaches the end-quote span to it, so the icon has one
     * character to replace and cannot wrap onto a line of its own. For example, "Great" becomes
     * "Great" plus one span character.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        final SpannableStringBuilder sb = new SpannableStringBuilder(text);
        sb.append("\u00A0");
        sb.setSpan(new QuoteIconSpan(getContext(), R.drawable.ic_quote_end_8dp), sb.length() - 1, sb.length(), 0);

        super.setText(sb, BufferType.SPANNABLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Puts the icon's top at the first line's baseline minus the height of "A", which lines it
        // up with the top of the capitals.
        final Layout layout = getLayout();
        final int baseline = layout.getLineBaseline(0) - getFontCapHeight(getPaint(), mTextBounds);
        mStartQuote.setBounds(0, baseline, mStartQuote.getIntrinsicWidth(), baseline + mStartQuote.getIntrinsicHeight());
        mStartQuote.draw(canvas);

        canvas.save();
        // The text moves right by 1.3 icon widths: with an 8 px icon, that is 10.4 px. save and
        // restore keep the translation from outliving this draw.
        canvas.translate(mStartQuote.getIntrinsicWidth() * 1.3f, 0);
        super.onDraw(canvas);
        canvas.restore();
    }

    private void init(Context context) {
        mStartQuote = ContextCompat.getDrawable(context, R.drawable.ic_quote_start_8dp);
        // onDraw shifts the text right by 1.3 icon widths, so the lines are laid out that much
        // narrower and their ends are not clipped.
        setPadding(getPaddingLeft(), getPaddingTop(),
                getPaddingRight() + (int) Math.ceil(mStartQuote.getIntrinsicWidth() * 1.3f), getPaddingBottom());
    }

    /**
     * Returns the pixel height of the bounds of "A" in the given paint, used as the cap height.
     */
    private static int getFontCapHeight(Paint paint, Rect textHeightRect) {
        paint.getTextBounds("A", 0, 1, textHeightRect);
        return textHeightRect.height();
    }

    private static class QuoteIconSpan extends ImageSpan {
        private final Rect mTextBounds = new Rect();

        public QuoteIconSpan(Context context, int resourceId) {
            super(context, resourceId);
        }

        /**
         * Replaces ImageSpan's default placement: the icon's top sits at baseline y minus the cap
         * height, at the span's x.
         */
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.save();

            Drawable b = getDrawable();
            b.setBounds(0, 0, b.getIntrinsicWidth(), b.getIntrinsicHeight());

            final int moveUpBy = QuoteView.getFontCapHeight(paint, mTextBounds);

            canvas.translate(x, y - moveUpBy);
            b.draw(canvas);
            canvas.restore();
        }
    }
}
