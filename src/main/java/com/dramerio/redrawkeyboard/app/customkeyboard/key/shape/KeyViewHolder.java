/*
 * Holds the key preview image and the selection check mark of one row. Both are looked up once,
 * when the row view is created, so each later bind can reuse them.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.key.shape;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;

public class KeyViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageKey;
    public ImageView imageCheck;

    public KeyViewHolder(View itemView) {
        super(itemView);

        imageKey = (ImageView) itemView.findViewById(R.id.image_key);
        imageCheck = (ImageView) itemView.findViewById(R.id.image_check);
    }
}
