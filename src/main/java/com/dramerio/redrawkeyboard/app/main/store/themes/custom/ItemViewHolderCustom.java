/*
 * Holds the views of one custom-theme card, looked up once from the inflated item view so the
 * adapter can toggle and fill them on every bind without searching again.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.custom;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;

public class ItemViewHolderCustom extends RecyclerView.ViewHolder {

    public CardView card;

    public ImageView imageTheme;
    public TextView textOverlay;
    /**
     * The adapter uses this one image both as the add-slot icon and as the applied marker,
     * changing its drawable and background on each bind.
     */
    public ImageView viewOverlay;
    public View layoutCost;
    public TextView textCreate;
    public TextView textPrice;
    public ImageView imageCoins;
    public View layoutTools;
    public ImageView imageEdit;
    public ImageView imageRemove;
    public View cardDivider;

    /**
     * findViewById returns null for an id the layout lacks, so the layout must contain every id
     * used here.
     */
    public ItemViewHolderCustom(final View itemView) {
        super(itemView);

        card = itemView.findViewById(R.id.card);
        imageTheme = itemView.findViewById(R.id.image_preview);
        textOverlay = itemView.findViewById(R.id.text_overlay);
        viewOverlay = itemView.findViewById(R.id.image_overlay);
        layoutCost = itemView.findViewById(R.id.layout_cost);
        textCreate = itemView.findViewById(R.id.text_name);
        textPrice = itemView.findViewById(R.id.text_price);
        imageCoins = itemView.findViewById(R.id.image_coins);
        layoutTools = itemView.findViewById(R.id.layout_tools);
        imageEdit = itemView.findViewById(R.id.image_edit);
        imageRemove = itemView.findViewById(R.id.image_remove);
        cardDivider = itemView.findViewById(R.id.card_divider);
    }
}
