/*
 * Holds a store grid item's card view for a native ad, found once in the constructor.
 */
package com.dramerio.redrawkeyboard.app.main.store.view_holders;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;

public class NativeAdViewHolder extends RecyclerView.ViewHolder
{
    public CardView mNativeView;

    public NativeAdViewHolder(View itemView) {
        super(itemView);
        mNativeView = (CardView) itemView.findViewById(R.id.cv_native);
    }
}
