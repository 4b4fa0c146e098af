/*
 * Holds the views of one local store row, looked up once when the holder is built so that binding
 * code can reach them through public fields. The sticker and theme row holders extend it.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.local;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;

public class ItemViewHolderLocal extends RecyclerView.ViewHolder {
    public ImageView imageTheme;
    public ImageView viewOverlay;
    public View layoutDetail;
    public TextView textName;
    public ImageView imageDelete;
    public CardView card;

    public ItemViewHolderLocal(View v) {
        super(v);

        // Each lookup gives null if the inflated row has no view with that id. Nothing here checks
        // for that.
        imageTheme = v.findViewById(R.id.image_preview);

        viewOverlay = v.findViewById(R.id.image_overlay);
        layoutDetail = v.findViewById(R.id.layout_detail);
        textName = v.findViewById(R.id.text_name);
        imageDelete = v.findViewById(R.id.image_delete);
        card = v.findViewById(R.id.card);
    }
}
