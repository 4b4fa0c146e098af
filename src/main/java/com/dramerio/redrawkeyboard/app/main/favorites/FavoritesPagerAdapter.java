/*
 * Maps pager positions to the three favorites tabs. Position 0 is themes, 1 is stickers and 2 is
 * personalize; any other position falls back to themes.
 */
package com.dramerio.redrawkeyboard.app.main.favorites;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dramerio.redrawkeyboard.app.main.main.MainPagerAdapter;

public class FavoritesPagerAdapter extends MainPagerAdapter {

    public FavoritesPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        // Stores the activity in the inherited mActivity field after the base constructor runs.
        mActivity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FavoriteThemesFragment();
            case 1:
                return new FavoriteStickersFragment();
            case 2:
                return new FavoritePersonalizeFragment();
            default:
                // Out-of-range positions, such as 3 or -1, get a themes tab rather than null.
                return new FavoriteThemesFragment();
        }
    }
}
