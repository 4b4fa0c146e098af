/*
 * Shows the user's custom themes as cards plus one trailing "add" card whose position equals the
 * list size. Each bind picks one of three states: the add card with the slot price, a deleted slot
 * that only offers editing, or a live theme with thumbnail, applied overlay and edit and remove
 * buttons. Clicks go to the CustomThemeManager and CustomThemeSystem singletons. Editing sets the
 * editing slot and then opens CustomActivity with request code 91. Buying a slot confirms and
 * charges, then shows an interstitial before opening the editor. Applying moves the overlay from
 * the previously applied card to the tapped one.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.custom;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.customkeyboard.CustomActivity;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreAdapter;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeSystem;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.VisualUtils;
import com.dramerio.tmelib.TmeInterstitialCallback;

import java.util.List;

public class ThemesAdapterCustom extends StoreAdapter<InstalledThemeDescription> {

    // Member variables.
    private View mCurrentSelected;

    public ThemesAdapterCustom(final BaseActivity activity,
                               final List<InstalledThemeDescription> items) {
        super(activity, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                      final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_theme_custom,
                        parent, false);
        return new ItemViewHolderCustom(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder_,
                                 final int position) {
        // The base bind runs first; holders of any other type are left as it bound them.
        super.onBindViewHolder(holder_, position);
        if (!(holder_ instanceof ItemViewHolderCustom)) {
            return;
        }
        final ItemViewHolderCustom holder = (ItemViewHolderCustom) holder_;
        // Recycled holders keep their previous visibility, so each branch below sets every view it
        // uses explicitly.
        holder.cardDivider.setVisibility(View.VISIBLE);
        // This is the extra card added by getItemCount's +1; with 3 themes, positions 0 to 2 are
        // themes and 3 is the add card.
        if (position == mItems.size()) {

            holder.imageTheme.setVisibility(View.INVISIBLE);
            holder.viewOverlay.setVisibility(View.VISIBLE);
            holder.viewOverlay.setImageResource(R.drawable.ic_item_themes_add_custom);
            holder.viewOverlay.setBackgroundColor(Color.WHITE);
            holder.textOverlay.setVisibility(View.INVISIBLE);


            holder.layoutTools.setVisibility(View.INVISIBLE);
            holder.layoutCost.setVisibility(View.VISIBLE);

            holder.textCreate.setVisibility(View.VISIBLE);
            holder.textPrice.setVisibility(View.VISIBLE);
            holder.imageCoins.setVisibility(View.VISIBLE);

            // A price of 0 shows the free text with the coins icon hidden; a price of 50 shows
            // "50" next to the icon.
            if (CustomThemeSystem.getInstance().getCurrentPrice() == 0) {
                holder.textPrice.setText(mActivity.getString(R.string.price_free));
                holder.imageCoins.setVisibility(View.INVISIBLE);
            } else {
                holder.textPrice.setText(Integer.toString(
                        CustomThemeSystem.getInstance().getCurrentPrice()));
                holder.imageCoins.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    manageNewThemeSlot();
                }
            });
        } else {
            final InstalledThemeDescription model = mItems.get(position);
            // A deleted slot keeps its position and shows only the edit tool; tapping anywhere on
            // the card also opens the editor for that slot.
            if (CustomThemeManager.getInstance().isThemeDeleted(position)) {
                holder.imageTheme.setVisibility(View.INVISIBLE);
                holder.viewOverlay.setVisibility(View.INVISIBLE);
                holder.textOverlay.setVisibility(View.VISIBLE);

                holder.layoutTools.setVisibility(View.VISIBLE);
                holder.imageEdit.setVisibility(View.VISIBLE);
                holder.imageRemove.setVisibility(View.INVISIBLE);

                holder.layoutCost.setVisibility(View.INVISIBLE);
                holder.textPrice.setVisibility(View.INVISIBLE);
                holder.imageCoins.setVisibility(View.INVISIBLE);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The position is read at click time rather than captured at bind, so it
                        // follows later moves of the holder.
                        editTheme(holder.getAdapterPosition());
                    }
                });
            } else {
                holder.imageTheme.setVisibility(View.VISIBLE);
                if (model != null && model.getThumbnailUri() != null) {
                    // Clearing Picasso's cache for this URI first makes an edited theme that
                    // reuses the same thumbnail URI show its new image.
                    Picasso.get().invalidate(model.getThumbnailUri());
                    Picasso.get().load(model.getThumbnailUri()).into(holder.imageTheme);
                }
                holder.textOverlay.setVisibility(View.INVISIBLE);
                // Every live card gets the applied drawable, but it is visible only on the applied
                // theme.
                holder.viewOverlay.setVisibility(CustomThemeManager.getInstance()
                        .isThemeApplied(position) ? View.VISIBLE : View.INVISIBLE);
                holder.viewOverlay.setImageResource(R.drawable.ic_item_themes_applied);
                holder.viewOverlay.setBackgroundColor(Compat.getColor(mActivity, R.color.overlay));
                if (CustomThemeManager.getInstance().isThemeApplied(position)) {
                    // Recording the applied card's overlay during bind lets a later apply hide it.
                    mCurrentSelected = holder.viewOverlay;
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        changeApplied(holder.getAdapterPosition(),
                                holder.viewOverlay);
                    }
                });
                holder.layoutCost.setVisibility(View.INVISIBLE);
                holder.layoutTools.setVisibility(View.VISIBLE);
                holder.imageEdit.setVisibility(View.VISIBLE);
                holder.imageRemove.setVisibility(View.VISIBLE);
                holder.imageEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        editTheme(holder.getAdapterPosition());
                    }
                });
                holder.imageRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        removeTheme(holder.getAdapterPosition());
                    }
                });
            }
        }
    }

    private void editTheme(final int index) {
        // The editor is started only when the manager runs this callback; request code 91 matches
        // the one used after buying a slot, so the activity handles both results alike.
        CustomThemeManager.getInstance().setEditingSlot(index, new Runnable() {
            @Override
            public void run() {
                mActivity.startActivityForResult(new Intent(mActivity.getBaseContext(),
                        CustomActivity.class), 91);
            }
        });
    }

    private void manageNewThemeSlot() {
        // Cash is checked before the confirm dialog; after confirmation tryToBuyNewSlot takes a
        // success runnable and a failure runnable that shows the not-enough-coins dialog.
        if (CustomThemeSystem.getInstance().hasEnoughCash()) {
            VisualUtils.showDialogConfirmPurchase(mActivity,
                    R.layout.purchase_text_view, CustomThemeSystem.getInstance().getCurrentPrice(),
                    mActivity.getResources().getString(
                            R.string.store_purchase_custom_slot_confirmation_format_start),
                    new Runnable() {
                        @Override
                        public void run() {
                            CustomThemeManager.getInstance().tryToBuyNewSlot(new Runnable() {
                                        @Override
                                        public void run() {
                                            mActivity.showInterstitial("open-store",
                                                    new TmeInterstitialCallback() {
                                                        @Override
                                                        public void onClosed() {
                                                            mActivity.startActivityForResult(new Intent(mActivity
                                                                    .getBaseContext(),
                                                                    CustomActivity.class), 91);
                                                        }
                                                    });
                                            // This runs right after the interstitial is requested,
                                            // not when it closes, so the list refreshes at once to
                                            // include the new slot.
                                            notifyDataSetChanged();
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            VisualUtils.showDialogNotEnoughCoins(mActivity);
                                        }
                                    }
                            );
                        }
                    });
        } else {
            VisualUtils.showDialogNotEnoughCoins(mActivity);
        }
    }

    private void changeApplied(final int index,
                               final View view) {
        // Tapping the theme that is already applied only shows a snackbar and changes nothing.
        if (CustomThemeManager.getInstance().isThemeApplied(index)) {
            VisualUtils.makeTextSnackbar(mActivity, mActivity.getString(R.string
                    .themes_snack_already_applied));
            return;
        }
        CustomThemeManager.getInstance().applyExistingTheme(index);
        // The old mark is hidden before the new one is revealed, so at most one overlay set by
        // this method stays visible.
        if (mCurrentSelected != null) {
            mCurrentSelected.setVisibility(View.INVISIBLE);
        }
        mCurrentSelected = view;
        // The reveal is centred on the overlay: a 200 by 100 view animates from (100, 50).
        VisualUtils.animateReveal(view, null, true, view.getWidth() /
                2, view.getHeight() / 2, -1L);
        view.setVisibility(View.VISIBLE);

        // The fab call is made only when hosted by MainActivity, since other BaseActivity types
        // lack it.
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).enableKeyboardFab();
        }
    }

    private void removeTheme(final int index) {
        // The applied theme cannot be removed; the user gets a snackbar instead.
        if (CustomThemeManager.getInstance().isThemeApplied(index)) {
            VisualUtils.makeTextSnackbar(mActivity, mActivity.getString(R.string
                    .themes_snack_delete_failed));
            return;
        }
        CustomThemeManager.getInstance().removeTheme(index);
    }

    @Override
    public int getItemCount() {
        // One more than the theme count, for the trailing add card.
        return super.getItemCount() + 1;
    }

    @Override
    public void onCurrencyUpdated() {
        // Reloading the custom theme list rebinds every card, including the add card's price and
        // coins icon.
        updateItems(CustomThemeSystem.getInstance().getCustomThemes());
    }

    @Override
    public DiffUtil.Callback getDiffCallback(final List<InstalledThemeDescription> oldList,
                                             final List<InstalledThemeDescription> newList) {
        return null;
    }
}
