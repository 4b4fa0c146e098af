/*
 * Supplies the pages and tab titles of one store section by delegating to a StoreItemActions
 * object, and records which page is current. Each page selection forwarded from the hosting
 * fragment updates that position. It may also show a one-time rating dialog on the third page of a
 * themes section, and it logs an analytics screen path. Logging is skipped when the parent
 * MainFragment's selected top tab belongs to a different section.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.pager;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.dialogs.RatingDialogHelper;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.main.MainFragment;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.app.main.store.themes.ThemesImplementation;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ChildTabsViewPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private StoreItemActions mActions;
    private MainFragment mMainFragment;
    private TextView tv;
    private RatingDialogHelper dialogRateUs;
    /**
     * Starts at 0 and changes only in onPageSelected. trackScreen uses it to look up the current
     * chip title.
     */
    private int mCurrentItem = 0;

    private final StoreType mStoreType;

    private final MainActivity mActivity;

    public ChildTabsViewPagerAdapter(final FragmentManager fm, final Context context, final StoreItemActions actions, final MainFragment fragment, final StoreType storeType) {
        super(fm);

        this.context = context;
        this.mActions = actions;
        this.mMainFragment = fragment;
        this.mStoreType = storeType;
        // The fragment must already be attached here, because its activity is cast to MainActivity
        // once and then used for strings and for the rating dialog.
        mActivity = (MainActivity) fragment.getActivity();
    }

    @Override
    public Fragment getItem(final int position) {
        // The position is handed to the actions object before it builds the page fragment.
        this.mActions.setPosition(position);

        return this.mActions.goToPage(position);
    }

    @Override
    public int getCount() {
        return this.mActions.getTotalChips();
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return this.mActions.getChips(position);
    }

    public View getTabView(final int position) {
        // Inflated without a parent, because the TabLayout attaches the view when it becomes the
        // tab's custom view.
        final View v = LayoutInflater.from(this.context).inflate(R.layout.custom_tab, null);
        this.tv = (TextView) v.findViewById(R.id.textView);
        this.tv.setText(this.mActions.getChips(position));

        return v;
    }

    public void trackScreen() {

        // Top tab 0 belongs to themes, 1 to stickers and 2 to personalize. If the selected top tab
        // is one of these but not this section, nothing is logged; any other index does not stop
        // logging.
        if ((this.mMainFragment.getSelectedTabIndex() == 1 && this.mStoreType != StoreType.STICKER) ||
                (this.mMainFragment.getSelectedTabIndex() == 0 && this.mStoreType != StoreType.THEME) ||
                (this.mMainFragment.getSelectedTabIndex() == 2 && this.mStoreType != StoreType.PERSONALIZE)) {

            return;
        }

        // Builds a screen path such as [themes, premium] by comparing the current chip title with
        // localized strings. A title that matches none of them logs only the section segment.
        final ArrayList<String> fragments = new ArrayList<String>();

        final String chip;

        switch (this.mStoreType) {
            case THEME: {
                fragments.add("themes");

                chip = this.mActions.getChips(this.getCurrentItem());

                if (chip.equals(this.mActivity.getString(R.string.themes_chip_premium))) {
                    fragments.add("premium");
                } else if (chip.equals(this.mActivity.getString(R.string.themes_chip_trending))) {
                    fragments.add("trending");
                } else if (chip.equals(this.mActivity.getString(R.string.themes_chip_your_themes))) {
                    fragments.add("your-themes");
                } else if (chip.equals(this.mActivity.getString(R.string.themes_chip_custom))) {
                    fragments.add("custom-themes");
                }
            }
            break;
            case STICKER:
                fragments.add("stickers");

                chip = this.mActions.getChips(this.getCurrentItem());

                if (chip.equals(this.mActivity.getString(R.string.stickers_chip_trending))) {
                    fragments.add("trending");
                } else if (chip.equals(this.mActivity.getString(R.string.stickers_chip_your))) {
                    fragments.add("your-stickers");
                }

                break;
            case PERSONALIZE:
                fragments.add("personalize");

                chip = this.mActions.getChips(this.getCurrentItem());

                if (chip.equals(this.mActivity.getString(R.string.personalize_chip_wallpapers))) {
                    fragments.add("wallpapers");
                } else if (chip.equals(this.mActivity.getString(R.string.personalize_chip_fonts))) {
                    fragments.add("fonts");
                } else if (chip.equals(this.mActivity.getString(R.string.personalize_chip_sounds))) {
                    fragments.add("sounds");
                }
                break;
            default:
                throw new IllegalStateException();
        }

        Analytics.getInstance().logScreen(fragments);
    }

    public void onPageSelected(final int position) {
        this.mCurrentItem = position;

        if (this.mActions instanceof ThemesImplementation) {
            if (position == 2) {
                final long firstInstall = ContextUtils.getFirstInstallTime(this.mActivity);
                // installedToday is true when the app was installed less than 24 hours ago, or
                // when the install time reads as 0. For example, an install 3 hours ago gives
                // 10,800,000 ms, which is less than 86,400,000 ms.
                final boolean installedToday = (System.currentTimeMillis() - firstInstall) < TimeUnit.DAYS.toMillis(1) || firstInstall == 0;


                if (this.isFirstTimeEntered() && installedToday) {
                    // Marked before the dialog is shown, so it appears at most once even if the
                    // page is selected again.
                    this.setFirstTimeEntered();

                    this.dialogRateUs = new RatingDialogHelper(this.mActivity);
                    this.dialogRateUs.show();
                }
            }
        }


        // Runs on every page selection, after the position update above, so the new chip's title
        // is used.
        this.trackScreen();
    }

    private boolean isFirstTimeEntered() {
        final SharedPreferences prefs = RatingDialogHelper.getSharedPrefs(this.context);

        // A missing value (-1) and 0 both mean the rating dialog has not been shown yet.
        // setFirstTimeEntered stores 1.
        return prefs.getInt("display_rate_us_first_time", -1) == -1 || prefs
                .getInt("display_rate_us_first_time", -1) == 0;
    }

    private void setFirstTimeEntered() {
        RatingDialogHelper.getSharedPrefs(this.context).edit()
                .putInt("display_rate_us_first_time", 1).apply();
    }

    public int getCurrentItem() {
        return this.mCurrentItem;
    }
}
