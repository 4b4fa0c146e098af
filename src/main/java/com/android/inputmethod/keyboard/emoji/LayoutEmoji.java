/*
 * Shows one emoticon category as a grid of text cells in a RecyclerView. generate(position) must
 * run before the view shows anything: it fetches the list from the shared EmoticonLoader, then
 * sets up spacing, a grid layout and an inline adapter that reads the mEmoji field. For the recent
 * category it registers itself with the loader, so a later addRecent calls notifyRecent, which
 * swaps mEmoji and refreshes the adapter. A tap passes the cell's string to the listener given
 * through setListener.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class LayoutEmoji extends RecyclerView implements EmoticonLoader.AddedRecentListener {

    private EmojiAdapter.OnEmojiListener mListener;
    private List<String> mEmoji;


    public LayoutEmoji(Context context) {
        super(context);
    }

    public LayoutEmoji(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutEmoji(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * position -1 matches EmoticonLoader.RECENT_CAT; only that view becomes the loader's recent
     * listener.
     */
    public void generate(int position) {

        if (position == -1) {
            EmoticonLoader.getInstance(getContext()).setRecentListener(this);
        }

        mEmoji = EmoticonLoader.getInstance(getContext()).getEmojiForCategory(position);

        // The loader returns null while its map is still empty or when getRecent fails, so an
        // empty list keeps getItemCount and binding working.
        if (mEmoji == null) {
            mEmoji = new ArrayList<>();
        }

        // Column count comes from resources and is shared by the spacing decoration and the grid
        // so both agree.
        int numCols = getContext().getResources().getInteger(R.integer.num_emoji);

        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.emoji_spacing);
        boolean isTablet = getContext().getResources().getBoolean(R.bool.is_tablet_device);
        addItemDecoration(new GridSpacingItemDecoration(numCols, padding, true, isTablet));

        setLayoutManager(new GridLayoutManager(getContext(), numCols));

        setAdapter(new RecyclerView.Adapter<EmoticonHolder>() {

            @NonNull
            @Override
            public EmoticonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_emoticon_string, parent, false);

                return new EmoticonHolder(v);
            }

            @Override
            public void onBindViewHolder(@NonNull final EmoticonHolder holder,
                                         int position) {
                holder.text.setTextColor(Color.BLACK);
                // The adapter reads the mEmoji field at bind time, so a list swapped in by
                // notifyRecent shows after notifyDataSetChanged.
                holder.text.setText(mEmoji.get(position));

                holder.itemView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            // The position is read again at click time because the holder may have
                            // been rebound; NO_POSITION means a layout update is pending, and the
                            // tap is dropped.
                            int pos = holder.getAdapterPosition();

                            if (pos != NO_POSITION) {
                                mListener.onEmojiClick(mEmoji.get(pos));
                            }
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mEmoji.size();
            }

        });

        setHasFixedSize(true);

    }

    public void setListener(EmojiAdapter.OnEmojiListener listener) {
        mListener = listener;
    }

    private static class EmoticonHolder extends RecyclerView.ViewHolder {

        TextView text;

        EmoticonHolder(View v) {
            super(v);

            text = (TextView) v.findViewById(R.id.emoticon_string);
        }
    }

    /**
     * Reloads the recent list, which the loader builds anew on every call, and redraws it.
     */
    @Override
    public void notifyRecent() {
        mEmoji = EmoticonLoader.getInstance(getContext()).getRecent();
        if (mEmoji == null) {
            mEmoji = new ArrayList<>();
        }
        // The adapter exists here because the listener is only registered inside generate, which
        // sets the adapter in the same call.
        getAdapter().notifyDataSetChanged();

        invalidate();
        requestLayout();
    }
}
