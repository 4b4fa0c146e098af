/*
 * Supplies the three top-level pages: each position maps to a StoreType and a ChildTabsFragment
 * built with the optional tab key and theme id, and page titles come from the activity's string
 * resources.
 */
package com.dramerio.redrawkeyboard.app.main.main;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.app.main.store.main.pager.ChildTabsFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

  protected Activity mActivity;
  private int mThemeId;
  private String mGoToTab;

  public MainPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  public MainPagerAdapter(FragmentManager fm, Activity activity, int themeId) {
    super(fm);
    mActivity = activity;
    mThemeId = themeId;
  }

  public MainPagerAdapter(FragmentManager fm, Activity activity, int themeId, String goToTab) {
    this(fm, activity, themeId);
    mGoToTab = goToTab;
  }

  /**
   * Positions outside 0 to 2 fall back to THEME. A theme id of -1 selects the factory overload
   * without an id.
   */
  @Override public Fragment getItem(int position) {
    StoreType category;
    switch (position) {
      case 0:
        category = StoreType.THEME;
        break;
      case 1:
        category = StoreType.STICKER;
        break;
      case 2:
        category = StoreType.PERSONALIZE;
        break;
      default:
        category = StoreType.THEME;
        break;
    }
    if (mThemeId == -1) {
      return ChildTabsFragment.newInstance(category, mGoToTab);
    } else {
      return ChildTabsFragment.newInstance(category, mGoToTab, mThemeId);
    }
  }

  @Override public CharSequence getPageTitle(int position) {
    switch (position) {
      case 0:
        return mActivity.getResources().getString(R.string.tab_main_themes);
      case 1:
        return mActivity.getResources().getString(R.string.tab_main_stickers);
      case 2:
        return mActivity.getResources().getString(R.string.tab_main_more);
    }
    // Positions above 2 get no title.
    return null;
  }

  @Override public int getCount() {
    // The count of 3 matches the position cases here and the TAB_ constants in MainFragment.
    return 3;
  }
}
