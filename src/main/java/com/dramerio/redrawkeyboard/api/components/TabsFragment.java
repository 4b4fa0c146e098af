/*
 * Inflates a tab and pager layout, takes the TabLayout from the host activity, and fills the pager
 * from the adapter a subclass provides. Swiping is turned off and adapter setup is posted to run
 * later, skipped if the fragment has no activity by then.
 */
package com.dramerio.redrawkeyboard.api.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.ToggleScrollableViewPager;

/**
 * Abstract tabs with a viewpager
 */

public abstract class TabsFragment extends Fragment {

    protected TabLayout mTabLayout;

    protected ToggleScrollableViewPager mViewPager;

    protected View mRoot;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_tabs, container, false);
        initPagerTabs();
        return mRoot;
    }

    protected void initPagerTabs() {
        mViewPager = (ToggleScrollableViewPager) mRoot.findViewById(R.id.container);
        // The tabs live in the host activity's layout, not in this fragment's view.
        mTabLayout = (TabLayout) getActivity().findViewById(R.id.tabs);

        mViewPager.setOffscreenPageLimit(3);
        // With swiping disabled, page changes come through the linked tabs.
        mViewPager.setPagingEnabled(false);
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // The posted run can happen after the fragment is detached, and then setup is
                // skipped.
                if (getActivity() == null)
                    return;
                mViewPager.setAdapter(getAdapter());

                mTabLayout.setupWithViewPager(mViewPager);
            }
        });
    }

    protected abstract FragmentStatePagerAdapter getAdapter();
}
