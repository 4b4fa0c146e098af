/*
 * Caches the views of an online theme grid item: preview, title, price, coin, check and an ad
 * marker. All are found once in the constructor so the adapter can bind them directly.
 */
package com.dramerio.redrawkeyboard.app.main.store.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;

public class ThemeItemViewHolderOnline extends RecyclerView.ViewHolder {
    public ImageView imageTheme;
    public TextView textTitle;
    public TextView textPrice;
    public ImageView imageCheck;
    public ImageView imageCoin;
    public ImageView adsMarker;

    public ThemeItemViewHolderOnline(View itemView) {
        super(itemView);
        imageTheme = (ImageView) itemView.findViewById(R.id.image_preview);
        textTitle = (TextView) itemView.findViewById(R.id.text_name);
        textPrice = (TextView) itemView.findViewById(R.id.text_price);
        imageCoin = (ImageView) itemView.findViewById(R.id.image_coin);
        imageCheck = (ImageView) itemView.findViewById(R.id.image_check);
        // The marker is looked up like the others; findViewById returns null if this layout lacks
        // it.
        adsMarker = (ImageView) itemView.findViewById(R.id.ads_marker);
    }
}
