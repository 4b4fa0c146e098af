/*
 * A LinearLayout row that keeps its own checked flag and, on each change, restyles its child text
 * view with id item_text. When checked, that text gets the black colour and the selected text
 * size; otherwise it gets the half-black colour and the unselected size.
 */
package com.dramerio.redrawkeyboard.api;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    private boolean checked = false;
    private int selectionTextColor = getResources().getColor(android.R.color.white);

    public CheckableLinearLayout(Context context) {
        this(context, null);


    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setSelectionTextColor(int selectionTextColor){
        this.selectionTextColor = selectionTextColor;
    }
    @Override
    public void setChecked(boolean checked) {
        // The flag is stored before the lookup, so a row without an item_text child still reports
        // its state through isChecked; only the restyling is skipped.
        this.checked = checked;
        TextView itemText = findViewById(R.id.item_text);
        if (itemText != null) {
            if (checked) {

                itemText.setTextColor(getResources().getColor(R.color.redraw_color_black));
                itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.google_translate_languages_selected_size));
            } else {
                itemText.setTextColor(getResources().getColor(R.color.color_half_black));
                itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.google_translate_languages_unselected_size));
            }
        }

    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked so the text style follows the flipped flag.
        setChecked(!checked);
    }
}
