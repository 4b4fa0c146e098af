/*
 * Caches the preview, title, price, coin and check views of an online sticker item, found once
 * when the holder is created.
 */
package com.dramerio.redrawkeyboard.app.main.store.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;

public class StickerItemViewHolderOnline extends RecyclerView.ViewHolder {
    public ImageView imageTheme;
    public TextView textTitle;
    public TextView textPrice;
    public ImageView imageCheck;
    public ImageView imageCoin;
    public ImageView adsMarker;

    public StickerItemViewHolderOnline(View itemView) {
        super(itemView);
        // Uses the same view IDs as the online theme holder, so both layouts must define them for
        // binding to find non-null views.
        imageTheme = (ImageView) itemView.findViewById(R.id.image_preview);
        textTitle = (TextView) itemView.findViewById(R.id.text_name);
        textPrice = (TextView) itemView.findViewById(R.id.text_price);
        imageCoin = (ImageView) itemView.findViewById(R.id.image_coin);
        imageCheck = (ImageView) itemView.findViewById(R.id.image_check);
    }

}
