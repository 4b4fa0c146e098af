/*
 * Draws a row of dot views, one per page, inside an inflated container, and restyles them as a
 * ViewPager moves. Construction reads sizes and drawables from XML attributes, fills any
 * still-unset value with defaults, records the screen width, and then inflates the container.
 * setViewPager builds the dots from the adapter's page count, registers this view as a page
 * listener and styles the current page. After that, onPageSelected swaps backgrounds and scales,
 * and onPageScrolled resizes the current dot during a drag. setNrPages and setPageSelected drive
 * the same dots without a pager.
 */
package com.dramerio.redrawkeyboard.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

/**
 * Show indicators of view pager
 */

public class PagerIndicator extends RelativeLayout implements ViewPager.OnPageChangeListener {
    /**
     * Margin and diameter are in dp and pass through VisualUtils.dip2px before use.
     */
    private static final int DEFAULT_MARGIN = 8;
    private static final int DEFAULT_INDICATOR_DIAMETER = 8;
    private static final int DEFAULT_INDICATOR_SELECTED = R.drawable.ic_indicator_default;
    private static final int DEFAULT_INDICATOR_UNSELECTED = R.drawable.ic_indicator_selected;
    private static final int DEFAULT_INDICATOR_UNSELECTED_TUTORIAL = R.drawable.ic_indicator_default_tutorial;
    /**
     * Scale of the current page's dot; the other dots sit at 1.0.
     */
    private static final float INDICATOR_SCALE = 1.5F;
    private LinearLayout mLayoutIndicators;
    private ViewPager mViewPager;
    private int mCurrentPosition = 0;
    /**
     * The -1 values mark settings not yet given, and checkIndicatorConfig replaces any that are
     * still negative.
     */
    private int mIndicatorMargin = -1;
    private int mIndicatorDiameter = -1;
    private int mIndicatorDefault = -1;
    private int mIndicatorSelected = -1;
    /**
     * Screen width in pixels, the divisor that turns scroll pixels into a scale fraction in
     * onPageScrolled.
     */
    private int mScreenWidth;
    private OnClickListener mNextClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Advances one page with animation and does nothing on the last page.
            if (mCurrentPosition < mViewPager.getAdapter().getCount() - 1)
                mViewPager.setCurrentItem(mCurrentPosition + 1, true);

        }
    };


    private OnClickListener mEndClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Opens MainActivity and closes the host screen when the context is an Activity.
            getContext().startActivity(new Intent(getContext(), MainActivity.class));
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }

        }
    };

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        handleTypedArray(context, attrs);
        checkIndicatorConfig(context);
        instantiateViews(context);
    }

    private void handleTypedArray(Context context, AttributeSet attrs) {
        // Without XML attributes the fields keep -1 and get their defaults in
        // checkIndicatorConfig.
        if (attrs == null) return;
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.PagerIndicator);
        // Styleable indices 1 and 2 give diameter and margin in pixels. Indices 0 and 3 give the
        // drawables for the other dots and for the current dot.
        mIndicatorDiameter = ta.getDimensionPixelSize(
                1,
                VisualUtils.dip2px(getContext(), DEFAULT_INDICATOR_DIAMETER));
        mIndicatorMargin = ta.getDimensionPixelSize(
                2,
                VisualUtils.dip2px(getContext(), DEFAULT_MARGIN));
        mIndicatorDefault = ta
                .getResourceId(0, DEFAULT_INDICATOR_UNSELECTED);
        mIndicatorSelected = ta
                .getResourceId(3,
                        DEFAULT_INDICATOR_SELECTED);
        ta.recycle();
    }

    public void setTutorialIndicators() {
        // Only changes the ids used by setPageSelected and onPageSelected. Dots already drawn keep
        // their look until the next selection.
        mIndicatorDefault = DEFAULT_INDICATOR_UNSELECTED_TUTORIAL;
        mIndicatorSelected = DEFAULT_INDICATOR_UNSELECTED;
    }

    private void checkIndicatorConfig(Context context) {
        mIndicatorDiameter = mIndicatorDiameter < 0 ? VisualUtils.dip2px(getContext(), DEFAULT_INDICATOR_DIAMETER) : mIndicatorDiameter;
        mIndicatorMargin = mIndicatorMargin < 0 ? VisualUtils.dip2px(getContext(), DEFAULT_MARGIN) : mIndicatorMargin;
        mIndicatorDefault = mIndicatorDefault < 0 ? R.drawable.ic_indicator_selected : mIndicatorDefault;
        mIndicatorSelected = mIndicatorSelected < 0 ? DEFAULT_INDICATOR_SELECTED : mIndicatorSelected;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getSize exists from API 13; older devices read the width directly.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            mScreenWidth = size.x;
        } else {
            mScreenWidth = display.getWidth();
        }
    }

    private void instantiateViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dots go into the layout_indicators container inside the inflated content, not into
        // this view directly.
        View content = inflater.inflate(R.layout.layout_indicators, null);
        addView(content);
        mLayoutIndicators = findViewById(R.id.layout_indicators);
    }

    public void setViewPager(ViewPager pager) {
        this.mViewPager = pager;
        this.mCurrentPosition = pager.getCurrentItem();
        createIndicators(pager);
        // Removing first stops repeated calls from registering this listener twice. The final
        // onPageSelected then applies the configured drawables and scale to the new dots.
        mViewPager.removeOnPageChangeListener(this);
        mViewPager.addOnPageChangeListener(this);
        this.onPageSelected(mCurrentPosition);
    }

    /**
     * Sets the number of pages to define previous, current and future pages. With only one page no indicators are shown.
     */
    public void setNrPages(int nrPages) {
        // Position resets to 0, so the first loop adds nothing and dot 0 is drawn as current. One
        // page or none leaves the row empty.
        mCurrentPosition = 0;
        mLayoutIndicators.removeAllViews();
        if (nrPages <= 1) return;
        for (int i = 0; i < mCurrentPosition; i++)
            addIndicator(DEFAULT_INDICATOR_UNSELECTED_TUTORIAL, i);

        addIndicator(DEFAULT_INDICATOR_UNSELECTED, mCurrentPosition);

        for (int i = mCurrentPosition + 1; i < nrPages; i++)
            addIndicator(DEFAULT_INDICATOR_UNSELECTED_TUTORIAL, i);
    }

    /**
     * Needs at least nrPages dots in the row, as built by setNrPages with the same count, since
     * each index is fetched and restyled.
     */
    public void setPageSelected(int position, int nrPages) {
        mCurrentPosition = position;

        for (int i = 0; i < nrPages; i++) {
            if (i != mCurrentPosition) {
                View view = mLayoutIndicators.getChildAt(i);
                view.setBackgroundResource(mIndicatorDefault);
                view.setScaleX(1.0F);
                view.setScaleY(1.0F);
            }
        }

        View view = mLayoutIndicators.getChildAt(mCurrentPosition);
        view.setBackgroundResource(mIndicatorSelected);
        view.setScaleX(INDICATOR_SCALE);
        view.setScaleY(INDICATOR_SCALE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the current dot is resized. With width 1080 and current page 2, position 2 with
        // offset 540 gives (1 - 0.5) × 1.5 = 0.75. Position 1 with offset 270 gives 270 / 1080 ×
        // 1.5 = 0.375, and a position above the current one keeps 1.5.
        View view = mLayoutIndicators.getChildAt(mCurrentPosition);
        float scale = 1f;
        if (mCurrentPosition > position)
            scale = ((float) positionOffsetPixels / mScreenWidth) * INDICATOR_SCALE;
        else scale = INDICATOR_SCALE;
        if (mCurrentPosition == position)
            scale = (1 - (float) positionOffsetPixels / mScreenWidth) * INDICATOR_SCALE;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    @Override
    public void onPageSelected(int position) {
        // No adapter or a single page (no dots) leaves the dots untouched.
        if (mViewPager.getAdapter() == null ||
                mViewPager.getAdapter().getCount() <= 1) {
            return;
        }

        int len = mViewPager.getAdapter().getCount();
        mCurrentPosition = position;
        // Resetting every other dot to scale 1.0 also undoes any resize left by onPageScrolled.
        for (int i = 0; i < len; i++) {
            if (i != mCurrentPosition) {
                // Assumes one dot per page, which holds once the adapter has two or more pages.
                View view = mLayoutIndicators.getChildAt(i);
                view.setBackgroundResource(mIndicatorDefault);
                view.setScaleX(1.0F);
                view.setScaleY(1.0F);
            }
        }
        View view = mLayoutIndicators.getChildAt(mCurrentPosition);
        view.setBackgroundResource(mIndicatorSelected);
        view.setScaleX(INDICATOR_SCALE);
        view.setScaleY(INDICATOR_SCALE);
    }

    private void createIndicators(ViewPager pager) {
        // Cleared before the checks, so a missing pager or adapter leaves no dots.
        mLayoutIndicators.removeAllViews();

        if (pager == null || pager.getAdapter() == null) {
            return;
        }

        int len = pager.getAdapter().getCount();
        if (len <= 1) return;
        // The current index gets DEFAULT_INDICATOR_UNSELECTED and all others get
        // DEFAULT_INDICATOR_SELECTED. The onPageSelected call in setViewPager then swaps in the
        // configured drawables.
        for (int i = 0; i < mCurrentPosition; i++) {
            addIndicator(DEFAULT_INDICATOR_SELECTED, i);
        }
        addIndicator(DEFAULT_INDICATOR_UNSELECTED, mCurrentPosition);
        for (int i = mCurrentPosition + 1; i < len; i++) {
            addIndicator(DEFAULT_INDICATOR_SELECTED, i);
        }
    }

    private void addIndicator(int backgroundResId, final int position) {
        View indicator = new View(mLayoutIndicators.getContext());
        indicator.setBackgroundResource(backgroundResId);
        // Each dot is a plain square of diameter by diameter pixels, and margins on both sides put
        // 2 × margin between neighbours.
        mLayoutIndicators.addView(indicator, mIndicatorDiameter, mIndicatorDiameter);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator
                .getLayoutParams();
        params.leftMargin = mIndicatorMargin;
        params.rightMargin = mIndicatorMargin;
        indicator.setLayoutParams(params);
    }
}
