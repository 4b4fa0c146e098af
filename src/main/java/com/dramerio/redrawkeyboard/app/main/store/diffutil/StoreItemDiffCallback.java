/*
 * A DiffUtil callback for two lists of store items. Entries with the same id count as the same
 * item, and an equal name means its content is unchanged. A null list counts as empty.
 */
package com.dramerio.redrawkeyboard.app.main.store.diffutil;

import androidx.recyclerview.widget.DiffUtil;

import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;

import java.util.List;

public class StoreItemDiffCallback extends DiffUtil.Callback
{
    private final List<StoreItemInfo> oldList;
    private final List<StoreItemInfo> newList;

    public StoreItemDiffCallback(List<StoreItemInfo> oldList, List<StoreItemInfo> newList)
    {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize()
    {
        // A null list gives size 0, so DiffUtil never asks for an item from it.
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize()
    {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
    {
        StoreItemInfo oldItem = oldList.get(oldItemPosition);
        StoreItemInfo newItem = newList.get(newItemPosition);
        // Entries are not null-checked here, so both lists must hold only non-null items.
        return oldItem.id == newItem.id;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
    {
        StoreItemInfo oldItem = oldList.get(oldItemPosition);
        StoreItemInfo newItem = newList.get(newItemPosition);
        // The old item's name must be non-null, since equals is called on it. A change to any
        // field other than name is not seen as a content change.
        return oldItem.name.equals(newItem.name);
    }
}
