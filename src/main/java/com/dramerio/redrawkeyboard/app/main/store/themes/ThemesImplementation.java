/*
 * Supplies the store's themes section with four chip labels read from string resources, and maps
 * each page index to a fragment. Index 2 gets the local fragment, index 3 the custom fragment, and
 * every other index an online fragment named "trending" for 0 and "premium" otherwise. The same
 * indexes drive MainActivity: the keyboard fab is enabled only on pages 2 and 3. A pending scroll
 * argument shows the keyboard once and is then consumed.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.app.main.store.main.pager.ChildTabsFragment;
import com.dramerio.redrawkeyboard.app.main.store.themes.custom.ThemesContentFragmentCustom;
import com.dramerio.redrawkeyboard.app.main.store.themes.local.ThemesContentFragmentLocal;
import com.dramerio.redrawkeyboard.app.main.store.themes.online.ThemesContentFragmentOnline;

public class ThemesImplementation implements StoreItemActions {

    /**
     * Chip labels in page order; the array index is the same position that goToPage and
     * setupMainActivity receive.
     */
    private final String[] mItems;
    // Member variables.
    private int mPosition;

    public ThemesImplementation(Context context) {
        mItems = new String[]{
                context.getString(R.string.themes_chip_trending),
                context.getString(R.string.themes_chip_premium),
                context.getString(R.string.themes_chip_your_themes),
                context.getString(R.string.themes_chip_custom)
        };
    }

    @Override
    public String getChips(final int position) {
        // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return mItems[position];
    }

    @Override
    public int getTotalChips() {
        return mItems.length;
    }

    @Override
    public Fragment createAndPlaceOnlineFragment(final int position) {
        return ThemesContentFragmentOnline
                .newInstance(getOnlineFragmentName(position), this);
    }

    @Override
    public Fragment goToPage(final int position) {
        Fragment fragment;
        // The local index is checked first and 3 next, so only 0 and 1 reach the online branch;
        // for example, position 1 yields an online fragment named "premium".
        if (position == getLocalPageIndex()) {
            fragment = ThemesContentFragmentLocal.newInstance(this);
        } else if (position == 3) {
            fragment = ThemesContentFragmentCustom.newInstance(this);
        } else {
            fragment = createAndPlaceOnlineFragment(position);
        }
        return fragment;
    }

    @Override
    public void setupMainActivity(final int position, final MainActivity activity) {
        // The keyboard fab is only enabled on the local and custom pages.
        if (position == 2 || position == 3) {
            activity.enableKeyboardFab();
        } else {
            activity.disableKeyboardFab();
            // Pages without the fab also hide the keyboard, so it does not stay open while the
            // user browses online themes.
            activity.hideKeyboard();
        }
    }

    @Override
    public void handleOnActivityCreated(final MainActivity activity, final ChildTabsFragment
            mChildTabsFragment) {
        activity.updateUi(true, true, true, false);

        // The default of -1 means the key is absent; any stored value, whatever its number, counts
        // as a request to show the keyboard.
        final int to = mChildTabsFragment.getArguments().getInt("scroll_extra_key",
                -1);
        if (to != -1) {
            activity.showKeyboard();
            // Removing the key makes the request one-shot: a later call with the same arguments
            // reads -1 and leaves the keyboard alone.
            mChildTabsFragment.getArguments().remove("scroll_extra_key");
        }
    }

    @Override
    public void handleOnDestroy(final MainActivity activity) {
        if (activity != null) {
            // A null activity is skipped, so destroy after detachment does not throw.
            activity.addShowMenuListener(null);
        }
    }

    @Override
    public void handleSetUserVisibleHint(final MainActivity activity,
                                         final boolean isVisibleToUser) {

    }

    @Override
    public void setPosition(final int position) {
        mPosition = position;
    }

    @Override
    public int getLocalPageIndex() {
        return 2;
    }

    @Override
    public String getOnlineFragmentName(final int position) {
        // Every position except 0 maps to "premium", including 2 or 3 if passed directly.
        return position == 0 ? "trending" : "premium";
    }

}
