/*
 * Shows a three-page pager of store tabs (themes, stickers, personalize) and picks its starting
 * state from launch arguments. The factory methods store either a theme id or a tab key, and
 * getAdapter hands both to MainPagerAdapter. onActivityCreated maps a known tab key to a tab index
 * and selects it on a posted runnable. Each page selection sets the activity's keyboard button
 * from the top tab and, for themes and personalize, the nested pager's page, then forwards screen
 * tracking to the child ChildTabsFragment instances. mActivity is set by the page listener and
 * read by the tab listener, so no interstitial shows before the first page selection.
 */
package com.dramerio.redrawkeyboard.app.main.main;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.OnPageChangeAdapter;
import com.dramerio.redrawkeyboard.api.ToggleScrollableViewPager;
import com.dramerio.redrawkeyboard.api.components.TabsFragment;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.pager.ChildTabsFragment;

import java.util.List;

public class MainFragment extends TabsFragment {

  public static final int TAB_THEMES = 0;
  public static final int TAB_STICKERS = 1;
  public static final int TAB_PERSONALIZE = 2;

  public static final String ARG_SELECT = "select_extra_key";
  public static final String ARG_SCROLL = "scroll_extra_key";

  private MainActivity mActivity;

  /**
   * A themeId of -1 means no scroll target and gives a fragment with no arguments; getAdapter then
   * reads -1 through the getInt default. For example, newInstance(5) stores 5 under ARG_SCROLL.
   */
  public static MainFragment newInstance(int themeId) {
    if (themeId == -1) return new MainFragment();
    MainFragment fragment = new MainFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_SCROLL, themeId);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Only the four keys matched in onActivityCreated change the starting tab, but any key is also
   * passed through the adapter to every child page. A null key yields null from getString, so no
   * tab is switched.
   */
  public static MainFragment newInstance(String goToTab) {
    MainFragment fragment = new MainFragment();
    Bundle args = new Bundle();
    args.putString(ARG_SELECT, goToTab);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Stays null for an unrecognised key, which leaves the pager on its default page.
    Integer goTo = null;

    if (getArguments() != null) {
      String select = getArguments().getString(ARG_SELECT);
      if (select != null) {
        // For example "extra_go_to_sounds" gives TAB_PERSONALIZE (2) and
        // "extra_go_to_trending_stickers" gives TAB_STICKERS (1).
        switch (select) {
          case "extra_go_to_fonts":
          case "extra_go_to_sounds":
          case "extra_go_to_wallpapers":
            goTo = TAB_PERSONALIZE;
            break;
          case "extra_go_to_trending_stickers":
            goTo = TAB_STICKERS;
            break;
        }

        if (goTo != null) {
          // Final copy so the anonymous Runnable can capture it.
          final Integer finalGoTo = goTo;
          // Posted to the pager, after TabsFragment's post that attaches its adapter; setting it
          // synchronously here could act on an empty pager.
          mViewPager.post(new Runnable() {
            @Override public void run() {
              mViewPager.setCurrentItem(finalGoTo);
            }
          });
        }
      }
    }

    ((MainActivity) getActivity()).updateUi(true, false, true, false);
    // Runs on every onActivityCreated call, so each call registers both listeners again.
    addOnPageChangeListener();
  }

  protected void addOnPageChangeListener() {
    mViewPager.addOnPageChangeListener(new OnPageChangeAdapter() {
      @Override public void onPageSelected(int position) {
        // Refreshed on every selection and returns early while detached; the tab-unselected
        // listener below reads the same field.
        mActivity = (MainActivity) getActivity();
        if (mActivity == null) return;
        switch (position) {
          case TAB_THEMES:
            checkThemeChildTabSelected();
            break;

          case TAB_STICKERS:
            mActivity.disableKeyboardFab();
            mActivity.hideKeyboard();
            break;
          case TAB_PERSONALIZE:
            checkPersonalizeChildTabSelected();
            break;

          default:
            mActivity.disableKeyboardFab();
        }

        // Runs after the keyboard button state is set, for every position including the default
        // branch.
        trackScreen(false);
      }
    });
    // Subclassing ViewPagerOnTabSelectedListener keeps its tab-to-pager syncing on selection while
    // adding behaviour on unselection.
    mTabLayout.addOnTabSelectedListener(
        new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
          @Override public void onTabUnselected(TabLayout.Tab tab) {
            if (mActivity != null) {
              // Leaving the stickers or personalize tab shows the interstitial; leaving themes
              // shows nothing.
              switch (tab.getPosition()) {
                case TAB_PERSONALIZE:
                  mActivity.showInterstitial("open-store", null);
                  break;
                case TAB_STICKERS:
                  mActivity.showInterstitial("open-store", null);
                  break;
              }
            }
          }
        }
    );
  }

  public int getSelectedTabIndex() {
    return mViewPager.getCurrentItem();
  }

  /**
   * A null lookup means the nested pager is not in the view tree yet, and then the keyboard button
   * is left unchanged.
   */
  protected void checkPersonalizeChildTabSelected() {
    ToggleScrollableViewPager subViewPager =
        (ToggleScrollableViewPager) mRoot.findViewById(R.id.pager_personalize);
    if (subViewPager != null) {
      int subID = subViewPager.getCurrentItem();
      // child pages 1 and 2 show the keyboard button
      switch (subID) {
        case 1:
        case 2:
          mActivity.enableKeyboardFab();
          break;
        default:
          mActivity.disableKeyboardFab();
          mActivity.hideKeyboard();
      }
    }
  }

  /**
   * Same lookup as checkPersonalizeChildTabSelected but on the themes pager, with a different pair
   * of pages enabling the button.
   */
  private void checkThemeChildTabSelected() {
    ToggleScrollableViewPager subViewPager =
        (ToggleScrollableViewPager) mRoot.findViewById(R.id.pager_themes);
    if (subViewPager == null) return;
    int subID = subViewPager.getCurrentItem();
    // child pages 2 and 3 show the keyboard button
    switch (subID) {
      case 2:

      case 3:
        mActivity.enableKeyboardFab();
        break;
      default:
        mActivity.disableKeyboardFab();
        mActivity.hideKeyboard();
    }
  }

  @Override public void onResume() {
    super.onResume();
    // The 200 ms delay runs tracking after resume on the Handler's thread.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        trackScreen(false);
      }
    }, 200);
  }

  /**
   * Forwards forceTutorialFinished to every ChildTabsFragment in the child fragment manager.
   */
  public void trackScreen(boolean forceTutorialFinished) {

    // With a null activity this check is skipped, and isAdded below then decides.
    if (getActivity() != null && !((MainActivity) getActivity()).showsMainFragment()) {
      return;
    }

    if (isAdded()) {
      List<Fragment> fragments = getChildFragmentManager().getFragments();
      if (fragments != null) {
        for (Fragment fragment : fragments) {
          if (fragment != null && fragment instanceof ChildTabsFragment) {
            ((ChildTabsFragment) fragment).trackScreen(forceTutorialFinished);
          }
        }
      }
    }
  }

  /**
   * Missing arguments leave themeId at -1 and goToTab null, which selects the three-argument
   * adapter.
   */
  @Override protected FragmentStatePagerAdapter getAdapter() {
    int themeId = -1;
    String goToTab = null;
    if (getArguments() != null) {
      themeId = getArguments().getInt(ARG_SCROLL, -1);
      goToTab = getArguments().getString(ARG_SELECT);
    }
    if (goToTab != null) {
      return new MainPagerAdapter(getChildFragmentManager(), getActivity(), themeId, goToTab);
    }
    return new MainPagerAdapter(getChildFragmentManager(), getActivity(), themeId);
  }

  /**
   * Takes one of the TAB_ indices 0 to 2.
   */
  public void updateToTab(int tab) {
    mViewPager.setCurrentItem(tab);
  }
}
