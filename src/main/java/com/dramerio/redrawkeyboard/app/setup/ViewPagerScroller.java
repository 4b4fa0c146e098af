/*
 * A Scroller for the setup pager that always runs each page slide with a decelerating curve over a
 * fixed duration.
 */
package com.dramerio.redrawkeyboard.app.setup;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Slides setup pages slowly, in a fixed time, whatever duration the pager asks for.
 */
public class ViewPagerScroller extends Scroller {

    /**
     * In milliseconds.
     */
    private static final int SCROLL_DURATION = 1000;

    public ViewPagerScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is discarded and every slide takes exactly one second.
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }
}
