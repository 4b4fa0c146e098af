/*
 * Callbacks a store tab implementation supplies for its pages, chips and activity lifecycle
 * events. It is Serializable so StoreContentFragment can put an instance in a fragment arguments
 * bundle, so implementations must hold only serializable fields.
 */
package com.dramerio.redrawkeyboard.app.main.store.main;

import androidx.fragment.app.Fragment;

import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.pager.ChildTabsFragment;

import java.io.Serializable;

public interface StoreItemActions extends Serializable {
  int getLocalPageIndex();

  String getOnlineFragmentName(int position);

  Fragment createAndPlaceOnlineFragment(int position);

  String getChips(int position);

  int getTotalChips();

  Fragment goToPage(int position);

  void setupMainActivity(int position, MainActivity activity);

  void setPosition(int position);

  void handleOnActivityCreated(MainActivity activity, ChildTabsFragment childTabsFragment);

  void handleOnDestroy(MainActivity activity);

  void handleSetUserVisibleHint(MainActivity activity, boolean isVisibleToUser);
}
