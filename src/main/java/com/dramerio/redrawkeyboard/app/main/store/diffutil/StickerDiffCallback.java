/*
 * A DiffUtil callback for two lists of installed stickers. Entries with the same id count as the
 * same item, and an equal name means its content is unchanged. A null list counts as empty.
 */
package com.dramerio.redrawkeyboard.app.main.store.diffutil;

import androidx.recyclerview.widget.DiffUtil;

import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;

import java.util.List;

public class StickerDiffCallback extends DiffUtil.Callback
{
    private final List<InstalledStickerDescription> oldList;
    private final List<InstalledStickerDescription> newList;

    public StickerDiffCallback(List<InstalledStickerDescription> oldList, List<InstalledStickerDescription> newList)
    {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize()
    {
        // A null list gives size 0. Positions passed in later are always below these sizes.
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
        InstalledStickerDescription oldTheme = oldList.get(oldItemPosition);
        InstalledStickerDescription newTheme = newList.get(newItemPosition);

        // A null entry matches nothing, so it is handled as a removal plus an insertion.
        return oldTheme != null && newTheme != null && oldTheme.id == newTheme.id;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
    {
        InstalledStickerDescription oldTheme = oldList.get(oldItemPosition);
        InstalledStickerDescription newTheme = newList.get(newItemPosition);
        // Compares names with equals, so a non-null old entry must have a non-null name. Only the
        // name counts, so other field changes do not trigger a rebind.
        return oldTheme != null && newTheme != null && oldTheme.name.equals(newTheme.name);
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition)
    {
        // The base DiffUtil.Callback returns null, which gives a full rebind with no partial
        // payload.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
