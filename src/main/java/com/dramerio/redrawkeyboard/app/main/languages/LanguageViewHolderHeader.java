/*
 * Finds the title view of a section header row once and styles it as medium sans-serif at 16sp,
 * leaving only its text for the adapter to set.
 */
package com.dramerio.redrawkeyboard.app.main.languages;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;

/**
 * Holds the title view of a language section header.
 */
public class LanguageViewHolderHeader extends RecyclerView.ViewHolder {
    public TextView title;

    public LanguageViewHolderHeader(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.text_title);

        // Same face and size as the name in a language row.
        title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }
}
