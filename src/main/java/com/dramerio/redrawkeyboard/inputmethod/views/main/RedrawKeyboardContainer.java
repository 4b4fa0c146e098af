/*
 * Draws the theme's keyboard background under the child views and keeps redrawing while that
 * background is a GIF. setKeyboardTheme must supply a theme with a non-null background before the
 * first draw outside edit mode.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.ThemeBackgroundDrawable;

import pl.droidsonroids.gif.GifDrawable;

/**
 * A view that is responsible for rendering the keyboard background.
 */
public class RedrawKeyboardContainer extends LinearLayout {
    private KeyboardThemeResources mThemeResources;

    /**
     * Passes the style resource as defStyleRes to the four-argument constructor of LinearLayout
     * directly, so setWillNotDraw(false) is not called on this path.
     */
    public RedrawKeyboardContainer(Context context, AttributeSet attrs) {
        super(context, attrs, 0, R.style.KeyboardContainer);
    }

    /**
     * setWillNotDraw(false) is called only on this path.
     */
    public RedrawKeyboardContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setKeyboardTheme(final KeyboardThemeResources themeResources) {
        mThemeResources = themeResources;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isInEditMode()) {
            // In the layout editor, a fixed color stands in for the theme, which is not available
            // there.
            canvas.drawColor(0xFFE55525);
            return;
        }
        drawBackground(canvas);

        // A GIF background can come either wrapped in ThemeBackgroundDrawable or as a bare
        // GifDrawable; both cases keep the view redrawing.
        if ((mThemeResources.keyboardBackground instanceof ThemeBackgroundDrawable && ((ThemeBackgroundDrawable) mThemeResources.keyboardBackground).isGifDrawable())
                || mThemeResources.keyboardBackground instanceof GifDrawable) {
            // Animated backgrounds need continuous redraws
            invalidate();
        }
        // Called after the background is drawn, so the children paint on top of it.
        super.dispatchDraw(canvas);
    }

    private void drawBackground(Canvas canvas) {
        Drawable background = mThemeResources.keyboardBackground;
        // Bounds are reset on every draw so the background always fills the view's current size.
        background.setBounds(0, 0, getWidth(), getHeight());
        mThemeResources.keyboardBackground.draw(canvas);
    }
}
