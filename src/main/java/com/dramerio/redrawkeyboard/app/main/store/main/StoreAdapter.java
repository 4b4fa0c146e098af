/*
 * Base RecyclerView adapter for store lists: it keeps its own copy of the items and animates
 * changes with a DiffUtil callback supplied by the subclass, or redraws everything when none is
 * given. Every instance registers with the CashierManager singleton and redraws all rows when the
 * currency changes.
 */
package com.dramerio.redrawkeyboard.app.main.store.main;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.cashier.CurrencyChangedListener;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class StoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        CurrencyChangedListener {
  protected List<T> mItems;
  protected BaseActivity mActivity;
  protected boolean isLargeDevice;
  /**
   * The other constructors chain into this one, so each instance registers as a currency listener
   * exactly once.
   */
  public StoreAdapter() {
    super();

    // handle currency listeners
    CashierManager.getInstance().registerCurrencyListener(this);
  }

  public StoreAdapter(BaseActivity activity) {
    this();

    mActivity = activity;
    isLargeDevice = VisualUtils.isLargeDevice(activity);
  }

  public StoreAdapter(BaseActivity activity, List<T> items) {
    this(activity);

    // Copies into a fresh list so later edits to the caller's list do not change the adapter; a
    // null argument gives an empty list.
    mItems = new ArrayList<>();
    if (items != null)
      mItems.addAll(items);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

  }

  @Override
  public int getItemCount() {
    return mItems == null ? 0 : mItems.size();
  }

  public List<T> getItems() {
    return mItems;
  }

  public void updateItems() {
    // Passes a copy because updateItems(list) clears mItems before adding the list, so handing it
    // mItems itself would leave the adapter empty.
    updateItems(mItems == null ? null : new ArrayList<>(mItems));
  }

  public void updateItems(List<T> list) {
    DiffUtil.Callback callback = getDiffCallback(mItems, list);
    if (callback == null) {
      forceUpdate(list);

      return;
    }

    // make sure mItems is initialized
    if (mItems == null)
      mItems = new ArrayList<>();

    // make sure the list is not null
    if (list == null)
      return;

    // The diff runs before mItems is cleared, because the callback was given mItems and needs its
    // old contents.
    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);

    // clear and set items
    mItems.clear();
    mItems.addAll(list);

    // now dispatch the resulting changes, this should be the callback to
    // onCreateViewHolder, etc
    diffResult.dispatchUpdatesTo(this);
  }

  private void forceUpdate(List<T> list) {
    if (mItems != null)
      mItems.clear();
    else
      mItems = new ArrayList<>();

    if (list != null)
      mItems.addAll(list);

    notifyDataSetChanged();
  }

  @Override
  public void onCurrencyUpdated() {
    notifyDataSetChanged();
  }

  public abstract DiffUtil.Callback getDiffCallback(List<T> oldItems, List<T> newItems);


}
