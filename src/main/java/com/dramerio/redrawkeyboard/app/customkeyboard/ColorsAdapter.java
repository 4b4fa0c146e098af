/*
 * Shows a list of color entries of any type as swatches in a RecyclerView and tracks which one is
 * selected. Subclasses turn each entry into a fill color and a check-mark color. Binding paints
 * the swatch, shows the check only at the selected index and shows the outline only at position 0.
 * A tap moves the selection, redraws the old and new rows, then notifies the optional listener.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;

import java.util.List;

public abstract class ColorsAdapter<T> extends RecyclerView.Adapter<ColorViewHolder> {

    protected Context mContext;
    protected List<T> mColors;
    /**
     * Index of the selected entry. No constructor or setter assigns it before a tap, so it starts
     * at 0 and the first swatch shows the check mark at first.
     */
    protected int mCurrentIndex;
    protected OnSelectedListener mListener;

    public interface OnSelectedListener {
        void onSelect(int currentIndex);
    }

    public ColorsAdapter(Context context, List<T> colors) {
        mContext = context;
        mColors = colors;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, int position) {
        T t = mColors.get(position);

        //imageColor
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.oval_white);
        holder.imageColor.setImageDrawable(drawable);
        holder.imageColor.setColorFilter(getBaseColor(t), PorterDuff.Mode.SRC);

        //imageCheck
        if (mCurrentIndex == position) {
            holder.imageCheck.setVisibility(View.VISIBLE);
            holder.imageCheck.setColorFilter(getBaseFontColor(t));
        } else {
            holder.imageCheck.setVisibility(View.INVISIBLE);
        }

        //outline
        if (position == 0) {
            holder.outline.setVisibility(View.VISIBLE);
        } else {
            holder.outline.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens rather than captured at bind time,
                // because the holder can be rebound or moved after this listener is set.
                updateColor(holder.getAdapterPosition());
            }
        });
    }

    private void updateColor(int position) {
        int lastIndex = mCurrentIndex;
        mCurrentIndex = position;
        // Both rows are rebound so the check mark leaves the old swatch and appears on the new
        // one. Tapping the swatch that is already selected just notifies the same row twice.
        notifyItemChanged(lastIndex);
        notifyItemChanged(position);

        if (mListener != null) {
            mListener.onSelect(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return mColors == null ? 0 : mColors.size();
    }

    public void setListener(OnSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Color used to tint the check mark on the selected swatch.
     */
    protected abstract int getBaseFontColor(T t);

    /**
     * Fill color applied to the swatch circle.
     */
    protected abstract int getBaseColor(T t);
}
