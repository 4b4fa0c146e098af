/*
 * Hosts one store section (themes, stickers or personalize) as a swipeable pager with tabs. It
 * picks the layout, the pager adapter and the StoreItemActions from the StoreType ordinal stored
 * in its arguments. onCreateView inflates the section layout and creates mActions;
 * onActivityCreated then wires up the pager, the tabs and the page listener, so it relies on that
 * earlier step. An optional tab key in the arguments picks a starting page, and the my-themes key
 * also opens the keyboard. Page changes go both to mActions and to the adapter, which tracks the
 * current page and logs screens.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.pager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.ToggleScrollableViewPager;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.main.MainFragment;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.app.main.store.personalize.PersonalizeImplementation;
import com.dramerio.redrawkeyboard.app.main.store.stickers.StickerImplementation;
import com.dramerio.redrawkeyboard.app.main.store.themes.ThemesImplementation;

public class ChildTabsFragment extends Fragment {

    private final static String STORE_ITEM_TYPE = "store item type";
    private final static String STORE_ACTION_TYPE = "store action type";

    private ChildTabsViewPagerAdapter pagerAdapter;
    private ToggleScrollableViewPager viewPager;

    private View view;
    private TabLayout tabLayout;
    private MainActivity mActivity;
    private StoreItemActions mActions;


    public static ChildTabsFragment newInstance(final StoreType item, final String goToTab) {
        final ChildTabsFragment fragment = new ChildTabsFragment();
        final Bundle args = new Bundle();

        // Stored as an ordinal and later read back by comparing it with StoreType ordinals. No
        // StoreType object is rebuilt from it.
        args.putInt(STORE_ITEM_TYPE, item.ordinal());
        args.putString("select_extra_key", goToTab);

        fragment.setArguments(args);
        return fragment;
    }

    public static ChildTabsFragment newInstance(final StoreType item, final String goToTab, final int goToThemeById) {
        final ChildTabsFragment fragment = ChildTabsFragment.newInstance(item, goToTab);

        // -1 means there is no item to scroll to, so the scroll_extra_key argument is left out
        // entirely.
        if (goToThemeById == -1) {
            return fragment;
        }

        // Reuses the bundle built by the first overload and adds the scroll id to it.
        final Bundle args = fragment.getArguments();
        args.putInt("scroll_extra_key", goToThemeById);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.initLayout(inflater, container);

        return this.view;
    }

    /**
     * Both checks return false instead of throwing when the fragment has no arguments.
     */
    private boolean isMoreFragment() {
        return this.getArguments() != null
                && this.getArguments().getInt(ChildTabsFragment.STORE_ITEM_TYPE) == StoreType.PERSONALIZE.ordinal();
    }

    private boolean isThemesFragment() {
        return this.getArguments() != null
                && this.getArguments().getInt(ChildTabsFragment.STORE_ITEM_TYPE) == StoreType.THEME.ordinal();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = (MainActivity)this.getActivity();
        // mActions was set in onCreateView, which runs before this callback, so it is not null
        // here.
        this.mActions.handleOnActivityCreated(mActivity, this);
        if (this.getArguments() != null) {
            final String goToTab = this.getArguments().getString("select_extra_key");
            final int storeItemType = this.getArguments().getInt(ChildTabsFragment.STORE_ITEM_TYPE);

            final Integer goToPageIndex;
            final boolean shouldOpenKeyboard;
            // Maps the tab key to a page index and to whether the keyboard should open. Only the
            // custom key depends on the store type; the other keys match in any section. For
            // example, extra_go_to_my_themes gives page 2 with the keyboard shown, while an
            // unknown or null key leaves the page unchanged.
            if (goToTab != null) {
                if (storeItemType == StoreType.THEME.ordinal() && "extra_go_to_custom".equals(goToTab)) {
                    goToPageIndex = 3;
                    shouldOpenKeyboard = false;
                } else if ("extra_go_to_trending_themes".equals(goToTab)) {
                    goToPageIndex = 0;
                    shouldOpenKeyboard = false;
                } else if ("extra_go_to_premium_themes".equals(goToTab)) {
                    goToPageIndex = 1;
                    shouldOpenKeyboard = false;
                } else if ("extra_go_to_my_themes".equals(goToTab)) {
                    goToPageIndex = 2;
                    shouldOpenKeyboard = true;
                } else if ("extra_go_to_wallpapers".equals(goToTab)) {
                    goToPageIndex = 0;
                    shouldOpenKeyboard = false;
                } else if ("extra_go_to_fonts".equals(goToTab)) {
                    goToPageIndex = 1;
                    shouldOpenKeyboard = false;
                } else if ("extra_go_to_sounds".equals(goToTab)) {
                    goToPageIndex = 2;
                    shouldOpenKeyboard = false;
                } else if ("extra_go_to_trending_stickers".equals(goToTab)) {
                    goToPageIndex = 0;
                    shouldOpenKeyboard = false;
                } else {
                    goToPageIndex = null;
                    shouldOpenKeyboard = false;
                }
            } else {
                goToPageIndex = null;
                shouldOpenKeyboard = false;
            }


            if (goToPageIndex != null) {
                // Posted rather than run at once because the pager only gets its adapter further
                // down in this method. The runnable runs on the main thread after this callback
                // returns.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        ChildTabsFragment.this.viewPager.setCurrentItem(goToPageIndex);
                        if (shouldOpenKeyboard) {
                            // The activity is fetched again inside the runnable because the
                            // fragment may have been detached by the time it runs.
                            final MainActivity activity = (MainActivity) ChildTabsFragment.this.getActivity();
                            if (activity != null) {
                                activity.showKeyboard();
                            }
                        }
                    }
                });
            }

        }

        // initViews needs the view inflated in onCreateView, and it creates the adapter that the
        // next line attaches.
        this.initViews(this.getChildFragmentManager(), this.getContext());

        this.viewPager.setAdapter(this.pagerAdapter);


        this.tabLayout.setupWithViewPager(this.viewPager);

        // Replaces each tab's default label with a custom view from the adapter. The first tab is
        // marked selected by hand because no page change has fired yet.
        for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = this.tabLayout.getTabAt(i);

            if (tab != null) {
                tab.setCustomView(this.pagerAdapter.getTabView(i));
                if (i == 0 && tab.getCustomView() != null) {
                    tab.getCustomView().setSelected(true);
                }

            }
        }

        // The first listener keeps the tab strip's indicator in step with swipes. The second
        // passes each page selection to the actions object and then to the adapter, which records
        // the position and may log the screen or show the rating dialog.
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {


                ChildTabsFragment.this.mActions.setupMainActivity(position, ChildTabsFragment.this.mActivity);


                ChildTabsFragment.this.pagerAdapter.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });
    }

    private void initLayout(final LayoutInflater inflater, final ViewGroup container) {
        // Any type other than THEME or STICKER falls through to personalize. getArguments is not
        // checked for null here, so the fragment needs arguments such as those set by newInstance.
        if (this.getArguments().getInt(ChildTabsFragment.STORE_ITEM_TYPE) == StoreType.THEME.ordinal()) {
            this.mActions = new ThemesImplementation(this.getContext());
            this.view = inflater.inflate(R.layout.screen_slide_themes_pager, container, false);
        } else if (this.getArguments().getInt(ChildTabsFragment.STORE_ITEM_TYPE) == StoreType.STICKER.ordinal()) {
            this.mActions = new StickerImplementation(this.getContext());
            this.view = inflater.inflate(R.layout.screen_slide_stickers_pager, container, false);
        } else {
            this.mActions = new PersonalizeImplementation(this.getContext());
            this.view = inflater.inflate(R.layout.screen_slide_personalize_pager, container, false);
        }
    }

    private void initViews(final FragmentManager fragManager, final Context context) {
        // The parent fragment is cast to MainFragment, so this fragment has to be nested inside
        // one. The adapter uses it to read the selected top tab.
        final MainFragment fragment = (MainFragment) this.getParentFragment();

        if (this.getArguments().getInt(ChildTabsFragment.STORE_ITEM_TYPE) == StoreType.THEME.ordinal()) {
            this.viewPager = (ToggleScrollableViewPager) this.view.findViewById(R.id.pager_themes);
            this.tabLayout = (TabLayout) this.view.findViewById(R.id.tab_layout_themes);

            // The adapter gets its own new actions instance, separate from the mActions this
            // fragment uses.
            this.pagerAdapter = new ChildTabsViewPagerAdapter(fragManager, context, new ThemesImplementation(context), fragment, StoreType.THEME);
        } else if (this.getArguments().getInt(ChildTabsFragment.STORE_ITEM_TYPE) == StoreType.STICKER.ordinal()) {
            this.viewPager = (ToggleScrollableViewPager) this.view.findViewById(R.id.pager_stickers);
            this.tabLayout = (TabLayout) this.view.findViewById(R.id.tab_layout_stickers);

            // On phones, the sticker and personalize tab strips are centered in fixed mode. The
            // themes strip, and tablets, keep the tab settings from the layout.
            if (!this.getResources().getBoolean(R.bool.is_tablet_device)) {
                this.tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                this.tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }

            this.pagerAdapter = new ChildTabsViewPagerAdapter(fragManager, context, new StickerImplementation(context), fragment, StoreType.STICKER);
        } else {
            this.viewPager = (ToggleScrollableViewPager) this.view.findViewById(R.id.pager_personalize);
            this.tabLayout = (TabLayout) this.view.findViewById(R.id.tab_layout_personalize);

            if (!this.getResources().getBoolean(R.bool.is_tablet_device)) {
                this.tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                this.tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }

            this.pagerAdapter = new ChildTabsViewPagerAdapter(fragManager, context, new PersonalizeImplementation(context), fragment, StoreType.PERSONALIZE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports the section as visible to the actions object, using the activity
        // stored in onActivityCreated.
        this.mActions.handleSetUserVisibleHint(mActivity, true);

    }

    @Override
    public void setUserVisibleHint(final boolean userVisibleHint) {
        super.setUserVisibleHint(userVisibleHint);

        // This hint can arrive before onCreateView creates mActions. Calls that early are only
        // recorded by the superclass.
        if (this.mActions != null) {
            this.mActions.handleSetUserVisibleHint(mActivity, userVisibleHint);
        }
    }

    public void trackScreen(final boolean ignoreTutorial) {
        // Screens are logged only while the activity shows the main fragment and is in the
        // foreground. During the onboarding tutorial they are logged only when ignoreTutorial is
        // true.
        if (this.mActivity.showsMainFragment() && this.mActivity.isForegroundActivity()) {
            if (!this.mActivity.getOnbordingManager().isTutorialRunning() || ignoreTutorial) {
                this.pagerAdapter.trackScreen();
            }
        }
    }


}
