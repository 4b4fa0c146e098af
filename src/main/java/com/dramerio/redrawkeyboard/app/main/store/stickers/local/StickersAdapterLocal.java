/*
 * Lists installed sticker packs and lets the user delete one with an undo. Tapping delete removes
 * the pack from mItems at once, keeps it in mRemovedPack and shows a snackbar. When the snackbar
 * closes, the callback either puts the pack back (undo) or asks StickerManager to remove it. While
 * a removal is pending, updateItems drops mRemovedPack from incoming lists so a refresh does not
 * bring it back. Only one removal is pending at a time: starting another first closes out the
 * previous one through the same callback.
 */
package com.dramerio.redrawkeyboard.app.main.store.stickers.local;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.main.store.diffutil.StickerDiffCallback;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreAdapter;
import com.dramerio.redrawkeyboard.app.main.store.main.local.StickerViewHolderLocal;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import java.util.ArrayList;
import java.util.List;

public class StickersAdapterLocal extends StoreAdapter<InstalledStickerDescription> {

    /**
     * The pack waiting on the snackbar's outcome; null when no removal is pending.
     */
    private InstalledStickerDescription mRemovedPack = null;
    private Snackbar mSnackbar = null;
    private Snackbar.Callback mCallback = new Snackbar.Callback() {
        // Position of the pending pack in mItems, taken when the snackbar is shown; -1 means it
        // was not found or has already been handled.
        private int mRemovedPackPosition = -1;

        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            super.onDismissed(snackbar, event);

            // DISMISS_EVENT_ACTION means the undo action was pressed; the action's own click
            // listener does nothing, so undo is handled here.
            if (event == DISMISS_EVENT_ACTION) {
                // user pressed the 'UNDO' button
                if (mRemovedPackPosition != -1) {
                    // re-add the removed pack at its position
                    mItems.add(mRemovedPackPosition, mRemovedPack);
                    mRemovedPack = null;
                    // With the position known, the pack is re-inserted where it was; with -1, the
                    // installed list is reloaded from StickerManager instead.
                    notifyItemInserted(mRemovedPackPosition);
                } else {
                    mRemovedPack = null;
                    // reload the installed stickers
                    StickerManager.getInstance().getInstalledStickersAsync();
                }
            } else {
                // otherwise delete the pack
                StickerManager.getInstance().removeSticker(mRemovedPack);
                mRemovedPack = null;
            }

            // Reset so the next snackbar starts without a stale position.
            mRemovedPackPosition = -1;
        }

        @Override
        public void onShown(Snackbar snackbar) {
            super.onShown(snackbar);
            // remember the item position
            mRemovedPackPosition = mItems.indexOf(mRemovedPack);
        }
    };

    public StickersAdapterLocal(BaseActivity activity, List<InstalledStickerDescription> items) {
        super(activity, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_local, parent, false);
        return new StickerViewHolderLocal(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {

        super.onBindViewHolder(holder, pos);

        if (holder instanceof StickerViewHolderLocal) {
            final StickerViewHolderLocal mHolder = (StickerViewHolderLocal) holder;

            // Captured as final so the delete listener removes the pack bound at this time, even
            // after the holder is recycled.
            final InstalledStickerDescription packDescription =
                    mHolder.packDescription = mItems.get(pos);

            Picasso.get()
                    .load(mHolder.packDescription.thumbnailUri)
                    .placeholder(R.drawable.placeholder)
                    .into(mHolder.imageTheme);

            // Reset on every bind because holders are reused; the delete icon is visible only for
            // packs whose canDelete is true.
            mHolder.viewOverlay.setVisibility(View.INVISIBLE);
            mHolder.imageDelete.setVisibility(
                    mHolder.packDescription.canDelete() ? View.VISIBLE : View.INVISIBLE);

            mHolder.textName.setText(mHolder.packDescription.name);

            int backgroundColor =
                    Compat.getColor(mActivity, R.color.backgroundCard);
            mHolder.layoutDetail.setBackgroundColor(backgroundColor);

            int accentColor = Compat.getColor(mActivity, R.color.fabAccent);
            // SRC_IN tints the icon and overlay shapes in the accent color and keeps their
            // transparency.
            mHolder.imageDelete.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            mHolder.viewOverlay.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

            // set the handler for the delete button
            mHolder.imageDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeSticker(packDescription);
                }
            });
        }
    }

    @Override
    public DiffUtil.Callback getDiffCallback(List<InstalledStickerDescription> oldList,
                                             List<InstalledStickerDescription> newList) {
        return new StickerDiffCallback(oldList, newList);
    }

    /**
     * Removes from update the {@link InstalledStickerDescription} marked for removal.
     *
     * @param items updated list of sticker packs
     */
    @Override
    public void updateItems(List<InstalledStickerDescription> items) {
        // if we have marked a pack for removal
        // remove the element from list and then update it
        int removePosition =
                mRemovedPack == null ? -1 : items.indexOf(mRemovedPack);

        // Example: incoming [A, B, C] with B pending gives [A, C]; the copy leaves the caller's
        // list unchanged.
        if (removePosition != -1) {
            List<InstalledStickerDescription> updateList = new ArrayList<>(items);
            updateList.remove(removePosition);
            super.updateItems(updateList);
        } else {
            super.updateItems(items);
        }
    }

    private void removeSticker(InstalledStickerDescription packDescription) {
        // don't do anything if we marked this pack as removed
        // or if it's already missing from our list
        if (packDescription.equals(mRemovedPack) ||
                mItems.indexOf(packDescription) == -1) {
            return;
        }

        // cancel any ongoing snackbar
        if (mSnackbar != null) {
            // The old snackbar's callback is detached first so its later dismissal does not run
            // again. It is then invoked by hand as a manual dismissal, which commits the earlier
            // deletion before the new one replaces mRemovedPack.
            mSnackbar.setCallback(null);
            mCallback.onDismissed(mSnackbar, Snackbar.Callback.DISMISS_EVENT_MANUAL);
        }

        // mark the pack for deletion
        mRemovedPack = packDescription;
        // get the position of the removed item
        int removeThemePosition = mItems.indexOf(mRemovedPack);
        // remove
        mItems.remove(mRemovedPack);
        // update the recycler view
        notifyItemRemoved(removeThemePosition);
        // pop up an snack bar
        mSnackbar =
                VisualUtils.newTextSnackbar(mActivity,
                        mActivity.getString(R.string.stickers_snack_delete_successful));
        // setup the action callbacks
        mSnackbar.setAction(
                mActivity.getString(R.string.themes_snack_action_delete_undo),
                new View.OnClickListener() {
                    // The listener is needed to show the undo button; the undo itself is handled
                    // by mCallback as DISMISS_EVENT_ACTION.
                    @Override
                    public void onClick(View view) {
                        //do nothing to the pack
                    }
                });
        // set the callback for the snack bar
        mSnackbar.setCallback(mCallback);
        // show the bar
        mSnackbar.show();
    }
}
