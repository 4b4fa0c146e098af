/*
 * Gives every item of a RecyclerView the same offsets on all four sides, from one margin fixed at
 * construction.
 */
package com.dramerio.redrawkeyboard.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts half the margin on every side of each item, so neighbouring items are a full margin apart.
 */
public class RecyclerMarginDecoration extends RecyclerView.ItemDecoration {

    private final int margin;

    public RecyclerMarginDecoration(int margin) {
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division drops an odd pixel: margin 5 gives 2 per side, so items sit 4 apart and
        // the list edges get 2.
        int half = margin / 2;
        outRect.set(half, half, half, half);
    }
}
