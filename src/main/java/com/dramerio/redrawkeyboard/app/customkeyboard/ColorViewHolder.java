/*
 * Holds the three image views of one color swatch item: the filled color circle, the selection
 * check mark and the outline. An adapter can then restyle them on each bind without looking them
 * up again.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;

public class ColorViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageColor;
    public ImageView imageCheck;
    public ImageView outline;

    public ColorViewHolder(final View itemView) {
        super(itemView);

        imageColor = (ImageView) itemView.findViewById(R.id.image);
        imageCheck = (ImageView) itemView.findViewById(R.id.image_check);
        outline = (ImageView) itemView.findViewById(R.id.view_outline);
    }
}
