/*
 * Base fragment for store pages that shows content in a grid and gets its behaviour from a
 * StoreItemActions object passed in the arguments bundle.
 */
package com.dramerio.redrawkeyboard.app.main.store.main;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.GridSpacingItemDecoration;
import com.dramerio.redrawkeyboard.api.components.ContentFragment;

public abstract class StoreContentFragment extends ContentFragment {
  public static final String ARG_IMPLEMENTATION = "implementation";

  protected StoreItemActions mActions;

  protected abstract String getName();

  /**
   * Stores the actions as a Serializable under ARG_IMPLEMENTATION, which is why StoreItemActions
   * extends Serializable.
   */
  protected static Bundle getNewBundle(StoreItemActions mActions) {
    Bundle bundle = new Bundle();
    bundle.putSerializable(ARG_IMPLEMENTATION, mActions);
    return bundle;
  }

  @Override
  protected GridLayoutManager createLayoutManager() {
    int columnCount = getActivity().getResources().getInteger(R.integer.theme_icons);
    return new GridLayoutManager(getActivity(), columnCount);
  }

  @Override
  protected RecyclerView.ItemDecoration createItemDecoration() {
    // Reads the same resource as createLayoutManager so the spacing matches the grid's column
    // count.
    int columnCount = getActivity().getResources().getInteger(R.integer.theme_icons);
    // getDimension returns float pixels and the cast truncates, so 12.75 becomes 12.
    int spacing = (int) getContext().getResources().getDimension(R.dimen.activity_themes_spacing);
    return new GridSpacingItemDecoration(columnCount, spacing, true, 0);
  }
}
