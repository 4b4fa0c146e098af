/*
 * Caches the views of a locked online theme item: preview, title, a play image and a
 * ProgressWheel. All are found once in the constructor.
 */
package com.dramerio.redrawkeyboard.app.main.store.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;

public class ThemeItemViewHolderOnlineLocked extends RecyclerView.ViewHolder {
    public ImageView imageTheme;
    public TextView textTitle;
    public ImageView imagePlay;
    public ProgressWheel progressWheel;

    public ThemeItemViewHolderOnlineLocked(View itemView) {
        super(itemView);
        imageTheme = (ImageView) itemView.findViewById(R.id.image_preview);
        imagePlay = (ImageView) itemView.findViewById(R.id.image_play);
        textTitle = (TextView) itemView.findViewById(R.id.text_name);
        // The holder only finds the wheel and sets no state on it; the cast throws if the view is
        // of another type.
        progressWheel = (ProgressWheel) itemView.findViewById(R.id.pw_load_reward);
    }
}
