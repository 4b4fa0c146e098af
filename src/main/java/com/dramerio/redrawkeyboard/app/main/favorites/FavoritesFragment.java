/*
 * Hosts the favorites tabs inside the pager setup inherited from MainFragment. It supplies
 * FavoritesPagerAdapter over the child fragment manager and enables paging. It leaves screen
 * tracking, the page-change listener and the personalize tab check as empty overrides.
 */
package com.dramerio.redrawkeyboard.app.main.favorites;

import android.os.Bundle;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.main.MainFragment;

public class FavoritesFragment extends MainFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).updateUi(true, false, true, false);
    }

    @Override
    public void trackScreen(boolean forceTutorialFinished) {
    }

    @Override
    protected void addOnPageChangeListener() {
    }

    @Override
    protected void initPagerTabs() {
        super.initPagerTabs();
        // Enabled after the base tabs are set up, so swiping between the favorites tabs works.
        mViewPager.setPagingEnabled(true);
    }

    @Override
    protected void checkPersonalizeChildTabSelected() {

    }

    @Override
    protected FragmentStatePagerAdapter getAdapter() {
        // The child fragment manager keeps the tab fragments nested inside this fragment.
        return new FavoritesPagerAdapter(getChildFragmentManager(), getActivity());
    }
}
