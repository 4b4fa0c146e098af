/*
 * Caches the four child views of one language row, found by id once when the holder is built, so
 * binding can set the name, checkbox and dictionary text without searching the layout again.
 */
package com.dramerio.redrawkeyboard.app.main.languages;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;

/**
 * Holds the views of a single language row.
 */
public class LanguageViewHolder extends RecyclerView.ViewHolder {
    public TextView textName;
    public CheckBox checked;
    public View viewSeparator;
    public TextView dicAvailable;

    public LanguageViewHolder(View itemView) {
        super(itemView);
        textName = (TextView) itemView.findViewById(R.id.text_name);
        checked = (CheckBox) itemView.findViewById(R.id.check_selected);
        viewSeparator = itemView.findViewById(R.id.view_separator);
        dicAvailable = (TextView) itemView.findViewById(R.id.lang_dic);

        // The name starts as medium sans-serif at 16sp; binding later calls setTypeface(null, ...)
        // with a bold or normal style depending on selection.
        textName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        textName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }
}
