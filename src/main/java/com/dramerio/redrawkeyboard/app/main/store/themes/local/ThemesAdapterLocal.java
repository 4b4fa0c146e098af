/*
 * Lists installed keyboard themes in a RecyclerView, marks the applied theme with an overlay, and
 * lets the user apply a theme by tapping its row or delete one with an undo snackbar. Deletion is
 * deferred: the row is hidden when the snackbar shows, put back if its action is pressed, and only
 * handed to ThemeManager for removal when the snackbar is dismissed any other way. Refreshed lists
 * passed to updateItems leave out a theme whose deletion is still pending.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.local;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.diffutil.InstalledThemeDiffCallback;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreAdapter;
import com.dramerio.redrawkeyboard.app.main.store.main.local.ThemeViewHolderLocal;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemesAdapterLocal extends StoreAdapter<InstalledThemeDescription> {
    // Current selected holder.
    // Keep this up to date when needed.
    private ThemeViewHolderLocal mSelectedHolder = null;
    /**
     * Theme whose deletion waits on the snackbar's outcome; null when no deletion is pending. It
     * is set in removeTheme before the snackbar is shown and cleared in onDismissed.
     */
    private InstalledThemeDescription mRemovedTheme = null;
    /**
     * Snackbar of the pending deletion, if any; removeTheme uses it to finish an earlier deletion
     * before starting a new one.
     */
    private Snackbar mSnackbar = null;
    private Snackbar.Callback mCallback = new Snackbar.Callback() {
        // Index the removed row had, recorded in onShown so an undo can reinsert it at the same
        // place; -1 when nothing is pending.
        private int mRemovedThemePosition = -1;

        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            super.onDismissed(snackbar, event);
            switch (event) {
                // Only the undo action restores the theme; every other dismissal (timeout, swipe,
                // manual or replacement) falls to default and deletes it.
                case Snackbar.Callback.DISMISS_EVENT_ACTION:
                    // Undo: put the theme back where it was.
                    mItems.add(mRemovedThemePosition, mRemovedTheme);
                    mRemovedTheme = null;
                    ThemesAdapterLocal.this.notifyItemInserted(mRemovedThemePosition);
                    break;

                default:
                    // The theme is removed from ThemeManager only here, so an undo before this
                    // point never touches the installed themes.
                    ThemeManager.getInstance().removeTheme(mRemovedTheme);
                    mRemovedTheme = null;
                    break;
            }
            mRemovedThemePosition = -1;
            mSnackbar = null;
        }

        @Override
        public void onShown(Snackbar snackbar) {
            super.onShown(snackbar);
            // The position must be read before the remove, because afterwards indexOf would give
            // -1 for this theme.
            mRemovedThemePosition = mItems.indexOf(mRemovedTheme);
            mItems.remove(mRemovedTheme);
            ThemesAdapterLocal.this.notifyItemRemoved(mRemovedThemePosition);
        }
    };


    /**
     * default constructor
     *
     * @param activity Reference of activity to callback methods.
     * @param items    Items to show at the store.
     */
    public ThemesAdapterLocal(BaseActivity activity, List<InstalledThemeDescription> items) {
        super(activity, items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View viewRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local, parent, false);
        return new ThemeViewHolderLocal(viewRoot);
    }

    /**
     * Keeps at most one overlay visible: the old holder's overlay is hidden before the new one is
     * shown, and passing null just clears the selection.
     */
    protected void setCurrentSelected(ThemeViewHolderLocal holder) {
        if (mSelectedHolder != null) {
            // Mark current as not applied...
            mSelectedHolder.viewOverlay.setVisibility(View.INVISIBLE);
        }

        mSelectedHolder = holder;

        if (mSelectedHolder != null) {
            // Mark new holder as applied...
            mSelectedHolder.viewOverlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder viewHolder, int pos) {
        super.onBindViewHolder(viewHolder, pos);
        if (viewHolder instanceof ThemeViewHolderLocal) {
            final ThemeViewHolderLocal holder = (ThemeViewHolderLocal) viewHolder;
            InstalledThemeDescription themeDescription = mItems.get(pos);

            holder.themeDescription = themeDescription;
            themeDescription.getThumbnailUri();
            Picasso.get()
                    .load(themeDescription.getThumbnailUri())
                    .into(holder.imageTheme);

            // Visibility is set on every bind because a recycled holder may still show the overlay
            // from the theme it was bound to before.
            holder.viewOverlay.setVisibility(isThemeApplied(themeDescription) ? View.VISIBLE : View.INVISIBLE);
            holder.imageDelete.setVisibility(!themeDescription.canDelete() ? View.INVISIBLE : View.VISIBLE);

            // Binding the applied theme also records its holder, so a later selection change can
            // hide this overlay.
            if (isThemeApplied(themeDescription)) {
                setCurrentSelected(holder);
            }

            holder.textName.setText(themeDescription.name);

            int backgroundColor = Compat.getColor(mActivity, R.color.backgroundCard);
            holder.layoutDetail.setBackgroundColor(backgroundColor);

            int colorAccent = Compat.getColor(mActivity, R.color.fabAccent);
            holder.imageDelete.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
            holder.viewOverlay.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeApplied(holder);
                }
            });

            holder.imageDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeTheme(holder);
                }
            });
        }
    }

    @NonNull
    @Override
    public DiffUtil.Callback getDiffCallback(List<InstalledThemeDescription> oldItems, List<InstalledThemeDescription> items) {
        return new InstalledThemeDiffCallback(oldItems, items);
    }

    /**
     * Within this method mItems is the incoming list, not the field. The selected holder is
     * dropped first if its theme is no longer applied; then, if a deletion is pending, that theme
     * is removed from a copy so the refresh does not bring its row back. Example: incoming [A, B,
     * C] with B pending gives removedIndex 1, and super receives [A, C].
     */
    @Override
    public void updateItems(List<InstalledThemeDescription> mItems) {
        // Fix up the theme selection status.
        if (mSelectedHolder != null && !isThemeApplied(mSelectedHolder.themeDescription)) {
            setCurrentSelected(null);
        }

        int removedIndex = (mRemovedTheme == null) ? -1 : mItems.indexOf(mRemovedTheme);

        if (removedIndex != -1) {
            List<InstalledThemeDescription> noDeleted = new ArrayList<>(mItems);
            noDeleted.remove(removedIndex);

            super.updateItems(noDeleted);
        } else {
            super.updateItems(mItems);
        }
    }

    private void changeApplied(ThemeViewHolderLocal holder) {
        if (isThemeApplied(holder.themeDescription)) {
            VisualUtils.makeTextSnackbar(mActivity, mActivity.getString(R.string.themes_snack_already_applied));
            return;
        }

        ThemeManager.getInstance().notifyCheckUpdatedCustom();

        // If selecting fails, the method returns before touching any overlay, so the previous
        // selection stays marked.
        if (!ThemeManager.getInstance().selectTheme(holder.themeDescription)) {
            // TODO: Show failed to apply something
            return;
        }

        setCurrentSelected(holder);
        View overlay = holder.viewOverlay;
        // The reveal starts from the overlay's centre; a 200 by 100 pixel overlay reveals from
        // (100, 50).
        VisualUtils.animateReveal(overlay, null, true, overlay.getWidth() / 2, overlay.getHeight() / 2, -1L);
        overlay.setVisibility(View.VISIBLE);

        // Only a MainActivity host gets its keyboard button enabled; other BaseActivity hosts skip
        // this step.
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).enableKeyboardFab();
        }
    }

    private void removeTheme(final ThemeViewHolderLocal holder) {
        // The applied theme cannot be deleted; the user is told so and nothing changes.
        if (isThemeApplied(holder.themeDescription)) {
            VisualUtils.makeTextSnackbar(mActivity, mActivity.getString(R.string.themes_snack_delete_failed));
            return;
        }

        // A previous deletion that is still waiting is finished first. Its snackbar's callback is
        // detached so it cannot fire again, and onDismissed is run directly with a non-action
        // event, which deletes that theme. This must happen before mRemovedTheme is overwritten
        // below.
        if (mSnackbar != null) {
            mSnackbar.setCallback(null);
            mCallback.onDismissed(mSnackbar, Snackbar.Callback.DISMISS_EVENT_MANUAL);
        }

        mRemovedTheme = holder.themeDescription;
        mSnackbar = VisualUtils.newTextSnackbar(mActivity, mActivity.getString(R.string.themes_snack_delete_successful));
        // An action must be set for the snackbar to offer undo; pressing it dismisses the snackbar
        // with DISMISS_EVENT_ACTION, which is the event onDismissed checks for.
        mSnackbar.setAction(mActivity.getString(R.string.themes_snack_action_delete_undo), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The undo itself is handled when the snackbar is dismissed by its action.
            }
        });
        // The row itself is removed only once onShown fires for this snackbar.
        mSnackbar.setCallback(mCallback);
        mSnackbar.show();
    }

    /**
     * Compares against ThemeManager's current theme with equals; when there is no current theme,
     * every theme counts as not applied.
     */
    private boolean isThemeApplied(InstalledThemeDescription theme) {
        InstalledThemeDescription applied = ThemeManager.getInstance().getCurrentThemeDescription();
        return applied != null && applied.equals(theme);
    }
}
