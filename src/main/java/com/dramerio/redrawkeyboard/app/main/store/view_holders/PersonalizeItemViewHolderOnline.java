/*
 * Caches the views of an online personalize item for the adapter: preview, title, price with coin
 * icon, check and overlay images, a sound menu and play and download buttons. Each is found once
 * at construction so binding needs no repeated lookups, and the public fields are written directly
 * by binding code.
 */
package com.dramerio.redrawkeyboard.app.main.store.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dramerio.redrawkeyboard.R;

public class PersonalizeItemViewHolderOnline extends RecyclerView.ViewHolder {
    public ImageView imageTheme;
    public TextView textTitle;
    public View rootLayout;
    public TextView textPrice;
    public ImageView imageCheck;
    public ImageView imageCoin;
    public ImageView imageApply;
    public View soundMenu;
    public FloatingActionButton fabPlay;
    public FloatingActionButton fabDownload;

    public PersonalizeItemViewHolderOnline(View itemView) {
        super(itemView);
        // findViewById returns null for an ID missing from the inflated layout, so binding code
        // should allow for null.
        rootLayout = itemView.findViewById(R.id.root);
        imageTheme = (ImageView) itemView.findViewById(R.id.image_preview);
        textTitle = (TextView) itemView.findViewById(R.id.text_name);
        textPrice = (TextView) itemView.findViewById(R.id.text_price);
        imageCoin = (ImageView) itemView.findViewById(R.id.image_coin);
        imageCheck = (ImageView) itemView.findViewById(R.id.image_check);
        // The imageApply field is bound to the image_overlay view.
        imageApply = (ImageView) itemView.findViewById(R.id.image_overlay);
        soundMenu = itemView.findViewById(R.id.sound_menu);
        // The casts throw if a view under these IDs is not a FloatingActionButton.
        fabPlay = (FloatingActionButton) itemView.findViewById(R.id.fab_play);
        fabDownload = (FloatingActionButton) itemView.findViewById(R.id.fab_download);
    }
}
