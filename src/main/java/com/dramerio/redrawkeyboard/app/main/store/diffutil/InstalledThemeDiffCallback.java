/*
 * A DiffUtil callback for two lists of installed themes. Entries with the same id count as the
 * same item, and matching timestamps mean its content is unchanged. A null list counts as empty.
 */
package com.dramerio.redrawkeyboard.app.main.store.diffutil;

import androidx.recyclerview.widget.DiffUtil;

import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;

import java.util.List;

public class InstalledThemeDiffCallback extends DiffUtil.Callback
{
    private final List<InstalledThemeDescription> oldList;
    private final List<InstalledThemeDescription> newList;

    public InstalledThemeDiffCallback(List<InstalledThemeDescription> oldList, List<InstalledThemeDescription> newList)
    {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize()
    {
        // A null list gives size 0. DiffUtil only asks for positions below the reported sizes, so
        // the item methods never index a null list.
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
        InstalledThemeDescription oldTheme = oldList.get(oldItemPosition);
        InstalledThemeDescription newTheme = newList.get(newItemPosition);
        // A null entry matches nothing, so it is handled as a removal plus an insertion.
        return oldTheme != null && newTheme != null && oldTheme.id == newTheme.id;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
    {
        InstalledThemeDescription oldTheme = oldList.get(oldItemPosition);
        InstalledThemeDescription newTheme = newList.get(newItemPosition);
        // A changed timestamp marks the item as changed, so its row is bound again.
        return oldTheme != null && newTheme != null && oldTheme.timestamp == newTheme.timestamp;
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition)
    {
        // The base DiffUtil.Callback returns null, which gives a full rebind with no partial
        // payload.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
