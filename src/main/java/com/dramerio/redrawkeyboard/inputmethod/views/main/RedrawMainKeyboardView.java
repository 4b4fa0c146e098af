/*
 * Hosts the main keyboard input layout, inflating it into this frame from either constructor, and
 * keeps the menu button found inside it so callers can set that button's click listener.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dramerio.redrawkeyboard.R;

public class RedrawMainKeyboardView extends FrameLayout {

    private View mMenuButton;

    public RedrawMainKeyboardView(final Context context) {
        super(context);
        init(context);
    }

    public RedrawMainKeyboardView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setMenuButtonClickListener(OnClickListener listener) {
        mMenuButton.setOnClickListener(listener);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated directly into this frame, so its views become children here and
        // the menu button lookup must come after it.
        inflater.inflate(R.layout.kbd_main_input_view, this);

        mMenuButton = findViewById(R.id.menu_button);
    }
}
