/*
 * Gives ViewPager.OnPageChangeListener callbacks empty bodies; unlike AnimationAdapter it is not
 * abstract, so it can also be created directly as a listener that does nothing.
 */
package com.dramerio.redrawkeyboard.api;

import androidx.viewpager.widget.ViewPager;

/**
 * A page change listener that does nothing, so a subclass overrides only the callbacks it needs.
 */
public class OnPageChangeAdapter implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
