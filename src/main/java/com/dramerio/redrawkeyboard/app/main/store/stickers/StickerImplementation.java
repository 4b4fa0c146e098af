/*
 * Supplies the sticker store's tab setup: two chips, trending and your stickers. Page 1 is built
 * as the installed-sticker fragment, and any other page as a fresh online sticker fragment. On
 * page setup the activity's keyboard FAB is disabled and the keyboard hidden, and the activity UI
 * is updated once the activity is created. The other lifecycle hooks do nothing.
 */
package com.dramerio.redrawkeyboard.app.main.store.stickers;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.app.main.store.main.pager.ChildTabsFragment;
import com.dramerio.redrawkeyboard.app.main.store.stickers.local.StickersContentFragmentLocal;
import com.dramerio.redrawkeyboard.app.main.store.stickers.online.StickersContentFragmentOnline;

public class StickerImplementation implements StoreItemActions {

    private final String[] mItems;

    public StickerImplementation(Context context) {
        mItems = new String[]{
                context.getString(R.string.stickers_chip_trending),
                context.getString(R.string.stickers_chip_your),
        };
    }

    @Override
    public String getChips(int position) {
        // Valid positions are 0 and 1; any other value throws ArrayIndexOutOfBoundsException.
        return mItems[position];
    }

    @Override
    public int getTotalChips() {
        return mItems.length;
    }

    @Override
    public Fragment createAndPlaceOnlineFragment(int position) {
        // The position is ignored and each call builds a new fragment.
        return new StickersContentFragmentOnline();
    }

    @Override
    public Fragment goToPage(int mPosition) {
        // For example, position 1 gives the local fragment holding these actions and position 0
        // gives a new online fragment.
        if (mPosition == getLocalPageIndex()) {
            return StickersContentFragmentLocal.newInstance(this);
        } else {
            return createAndPlaceOnlineFragment(mPosition);
        }
    }

    @Override
    public void handleOnDestroy(MainActivity mActivity) {
    }

    @Override
    public void setupMainActivity(int position, MainActivity mActivity) {
        // disable the keyboard FAB
        mActivity.disableKeyboardFab();
        mActivity.hideKeyboard();
    }

    @Override
    public void handleOnActivityCreated(MainActivity mActivity, final ChildTabsFragment fragment) {
        mActivity.updateUi(true, false, true, false);
    }

    @Override
    public void handleSetUserVisibleHint(MainActivity mActivity, boolean isVisibleToUSer) {
    }

    @Override
    public void setPosition(int position) {

    }

    @Override
    public int getLocalPageIndex() {
        // Matches the second chip, the installed stickers list.
        return 1;
    }

    @Override
    public String getOnlineFragmentName(int mPosition) {
        // 0 maps to "premium" and every other position, including the local page index 1, maps to
        // "trending".
        switch (mPosition) {
            case 0:
                return "premium";
            default:
                return "trending";
        }
    }
}
