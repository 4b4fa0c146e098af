/*
 * A ViewPager whose swiping can be switched off at runtime; the same flag gates both the intercept
 * and touch handlers.
 */
package com.dramerio.redrawkeyboard.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off; pages then change only through setCurrentItem.
 */
public class ToggleScrollableViewPager extends ViewPager {

    /**
     * Starts true, so a freshly inflated pager swipes like a plain ViewPager until
     * setPagingEnabled(false) is called.
     */
    private boolean mPagingEnabled = true;

    public ToggleScrollableViewPager(Context context) {
        super(context);
    }

    public ToggleScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is off this returns false before asking the parent class. Touches then pass
        // through to child views instead of being taken for a swipe.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, reporting the event as unhandled keeps drag gestures from moving the
        // pager. Programmatic page changes still work.
        return mPagingEnabled && super.onTouchEvent(event);
    }
}
