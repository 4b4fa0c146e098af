/*
 * Supplies the personalize store's three tabs (wallpapers, fonts, sounds) to a generic store pager
 * through StoreItemActions. It gives chip labels, one online content fragment per position, and
 * main-activity UI settings. Positions 0, 1 and 2 index both mItems and getOnlineFragmentName, so
 * the two must stay in the same order.
 */
package com.dramerio.redrawkeyboard.app.main.store.personalize;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.app.main.store.main.pager.ChildTabsFragment;
import com.dramerio.redrawkeyboard.app.main.store.personalize.online.PersonalizeContentFragmentOnline;

public class PersonalizeImplementation implements StoreItemActions {

    /**
     * Labels in position order: 0 wallpapers, 1 fonts, 2 sounds.
     */
    private final String[] mItems;

    public PersonalizeImplementation(Context context) {
        mItems = new String[] {
                context.getString(R.string.personalize_chip_wallpapers),
                context.getString(R.string.personalize_chip_fonts),
                context.getString(R.string.personalize_chip_sounds)
        };
    }

    @Override
    public String getChips(int position) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return mItems[position];
    }

    @Override
    public int getTotalChips() {
        return mItems.length;
    }

    @Override
    public Fragment createAndPlaceOnlineFragment(int position) {
        return PersonalizeContentFragmentOnline.newInstance(getOnlineFragmentName(position), this);
    }

    @Override
    public Fragment goToPage(int pos) {
        return createAndPlaceOnlineFragment(pos);
    }

    @Override
    public void setPosition(int position) {

    }

    @Override
    public void setupMainActivity(int position, MainActivity mainActivity) {
        // Positions 1 (fonts) and 2 (sounds) show the keyboard button; the wallpapers tab removes
        // it and hides the keyboard.
        if (position == 1 || position == 2) {
            mainActivity.enableKeyboardFab();
        } else {
            mainActivity.disableKeyboardFab();
            mainActivity.hideKeyboard();
        }
    }

    @Override
    public void handleOnDestroy(MainActivity mainActivity) {

    }

    @Override
    public void handleOnActivityCreated(final MainActivity mainActivity, ChildTabsFragment childTabsFragment) {
        Boolean show = true;
        Boolean hide = false;
        mainActivity.updateUi(show, hide, show, hide);
    }

    @Override
    public void handleSetUserVisibleHint(MainActivity mainActivity, boolean isVisibleToUser) {

    }

    @Override
    public int getLocalPageIndex() {
        // -1 matches no tab position, so this store has no local page.
        return -1;
    }

    @Override
    public String getOnlineFragmentName(int position) {
        switch (position) {
            case 0:
                return "wallpapers";
            case 1:
                return "fonts";
            case 2:
                return "sounds";
        }
        // Any position other than 0, 1 or 2 falls back to "sounds" rather than failing.
        return "sounds";
    }
}
