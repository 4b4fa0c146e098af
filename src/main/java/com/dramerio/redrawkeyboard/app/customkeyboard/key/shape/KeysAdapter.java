/*
 * Lists key shape options in a RecyclerView; each row shows a preview drawn by KeyShapePainter and
 * a check mark if it is selected. Binding borrows the shared theme scheme and swaps in the row's
 * shape and fixed grey colours to render the preview. It then puts the theme's own shape and
 * colours back. A tap moves the selection, redraws the old and new rows and reports the position
 * to the listener.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.key.shape;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.customkeyboard.CustomThemeScheme;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.CustomKeyColors;
import com.dramerio.redrawkeyboard.app.customkeyboard.util.KeyShapePainter;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;

import java.util.List;

public class KeysAdapter extends RecyclerView.Adapter<KeyViewHolder> {

    /**
     * Fixed grey colours used for every preview, so rows differ only in shape and not in the
     * theme's chosen key colours.
     */
    private static final CustomKeyColors GREY_THEME = new CustomKeyColors(
            0xFF757575,
            0xFF9E9E9E,
            0xFF616161,
            0xFFFAFAFA,
            0xFF212121,
            0xFFFAFAFA
    );

    private Context mContext;
    private List<CustomKeyShape> mKeys;
    private CustomThemeScheme mTheme;
    /**
     * Selected row, seeded from the theme manager's stored key shape index; it decides which row
     * shows the check mark.
     */
    private int mCurrentIndex;
    private OnSelectedListener mListener;

    public interface OnSelectedListener {

        void onSelect(int position);

    }

    public KeysAdapter(Context context, List<CustomKeyShape> items, CustomThemeScheme theme) {
        mCurrentIndex = CustomThemeManager.getInstance().getCurrentIndexKeyShape();
        mContext = context;
        mKeys = items;
        mTheme = theme;
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_key, parent, false);
        return new KeyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final KeyViewHolder holder, int position) {
        final CustomKeyShape key = mKeys.get(position);

        //
        // We save the current theme, update it with the new key we want to draw
        // get the drawable from key preview (swap so we dont need another method in key shape)
        // and reset the theme
        //
        CustomKeyShape tempKey = mTheme.keyShape;
        CustomKeyColors tempColor = mTheme.keyColor;
        mTheme.keyShape = key;
        mTheme.keyColor = GREY_THEME;
        // The painter is updated from the swapped theme and asked for the preview before the
        // original shape and colour are restored on the following lines.
        KeyShapePainter.update(mTheme);
        KeyShapePainter.setTransparency(0);
        Drawable drawable = KeyShapePainter.getPreviewDrawable(mContext);
        holder.imageKey.setImageDrawable(drawable);
        mTheme.keyShape = tempKey;
        mTheme.keyColor = tempColor;

        // initial state
        if (mCurrentIndex == position) {
            holder.imageCheck.setVisibility(View.VISIBLE);
        }
        else {
            holder.imageCheck.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at click time rather than captured at bind
                // time, since it can change after items move.
                updateKey(holder.getAdapterPosition());
            }
        });
    }

    private void updateKey(int position) {
        int lastIndex = mCurrentIndex;
        mCurrentIndex = position;

        // Both rows rebind so the check mark moves: with row 2 selected, tapping row 5 notifies
        // rows 2 and 5.
        notifyItemChanged(lastIndex);
        notifyItemChanged(position);

        if (mListener != null) {
            mListener.onSelect(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mKeys == null ? 0 : mKeys.size();
    }

    public void setTheme(CustomThemeScheme theme) {
        mTheme = theme;
        notifyDataSetChanged();
    }

    public void setListener(OnSelectedListener listener) {
        mListener = listener;
    }
}
