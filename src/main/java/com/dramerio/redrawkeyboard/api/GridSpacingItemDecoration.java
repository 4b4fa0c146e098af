/*
 * Sets per-item offsets so RecyclerView grid cells are evenly spaced, skipping a fixed number of
 * leading header items. A tablet flag switches to the same left, top and bottom gap for every
 * item.
 */
package com.dramerio.redrawkeyboard.api;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private boolean isTablet;
    /**
     * Count of leading adapter items that get no offsets. It stays 0 with the first constructor,
     * and the second constructor leaves isTablet false.
     */
    private int headers;

    public GridSpacingItemDecoration(int spanCount, int spacing,
                                     boolean includeEdge, boolean isTablet) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.isTablet = isTablet;
    }

    public GridSpacingItemDecoration(int spanCount, int spacing,
                                     boolean includeEdge, int headers) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headers = headers;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view) - headers;
        if (!isTablet) {
            if (position < 0)
                return;
            int column = position % spanCount;

            if (includeEdge) {
                // Shares the spacing so every cell keeps the same width. With spanCount 3 and
                // spacing 30, columns 0, 1 and 2 get left/right 30/10, 20/20 and 10/30, which
                // gives 30 between cells and at both edges.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                outRect.bottom = spacing;
            } else {
                // Without edges the outer sides are 0. The same numbers give 0/20, 10/10 and 20/0,
                // and only rows after the first get a top gap.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;

                }
            }
        } else {
            outRect.left = spacing;
            outRect.top = spacing;
            outRect.bottom = spacing;
        }

    }
}
