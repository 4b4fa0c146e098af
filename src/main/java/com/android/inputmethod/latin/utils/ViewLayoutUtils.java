/*
 * Builds and edits layout params for views placed by margins inside a parent. newLayoutParam picks
 * the parent's own params type, and placeViewAt then reuses those params to set the view's size
 * and top-left offset.
 */
package com.android.inputmethod.latin.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;

public final class ViewLayoutUtils {
    private ViewLayoutUtils() {}

    public static MarginLayoutParams newLayoutParam(final ViewGroup placer, final int width,
            final int height) {
        // FrameLayout params extend MarginLayoutParams, so both branches return the same declared
        // type and placeViewAt accepts either one.
        if (placer instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(width, height);
        }
        return new MarginLayoutParams(width, height);
    }

    /**
     * Places the view, a child of a {@link FrameLayout}, at (x, y) of its parent with the given
     * size.
     */
    public static void placeViewAt(final View view, final int x, final int y, final int w,
            final int h) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Views whose params are not margin-based are left as they are. Otherwise x becomes the
        // left margin and y the top margin: (40, 10) puts the view 40 px right of and 10 px below
        // the parent's top-left corner.
        if (lp instanceof MarginLayoutParams) {
            final MarginLayoutParams marginLayoutParams = (MarginLayoutParams) lp;
            marginLayoutParams.width = w;
            marginLayoutParams.height = h;
            marginLayoutParams.setMargins(x, y, 0, 0);
            view.setLayoutParams(marginLayoutParams);
        }
    }
}
