/*
 * Shows one installed sticker pack as a grid of PNG images in a RecyclerView. generate(position)
 * takes the position-th installed sticker description from StickerManager, loads its pack, then
 * sets up spacing, a grid layout and an inline adapter that reads mPack for both the cell count
 * and each drawable. A tap hands the pack and the cell's position to the listener from
 * setListener. getDescription returns the description picked by the last generate, or null before
 * it runs.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.GridSpacingItemDecoration;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.stickers.StickerPack;

public class LayoutSticker extends RecyclerView {

    private EmojiAdapter.OnStickerListener mListener;
    private StickerPack mPack;
    private InstalledStickerDescription mDescription;

    public LayoutSticker(Context context) {
        super(context);
    }

    public LayoutSticker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutSticker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void generate(int position) {
        // position indexes the installed-sticker list, not an id; the pack resources are loaded on
        // the calling thread.
        mDescription = StickerManager.getInstance().getInstalledStickers().get(position);
        mPack = StickerManager.getInstance().loadStickerResources(mDescription);

        // Column count comes from a separate resource from the emoticon grid, shared here by
        // decoration and layout manager.
        int numCols = getContext().getResources().getInteger(R.integer.num_stickers);

        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.emoji_spacing);
        boolean isTablet = getContext().getResources().getBoolean(R.bool.is_tablet_device);
        addItemDecoration(new GridSpacingItemDecoration(numCols, padding, true, isTablet));

        setLayoutManager(new GridLayoutManager(getContext(), numCols));

        setAdapter(new RecyclerView.Adapter<StickerHolder>() {

            @NonNull
            @Override
            public StickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_emoticon_image, parent, false);

                return new StickerHolder(v);
            }

            @Override
            public void onBindViewHolder(@NonNull final StickerHolder holder,
                                         int position) {

                // Each cell's drawable is fetched from the pack by its adapter position when it is
                // bound.
                holder.sticker.setImageDrawable(mPack.getPng(position));

                holder.itemView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            // The position is read at click time and passed on without a
                            // NO_POSITION check, so the listener can receive -1 while a layout
                            // update is pending.
                            int pos = holder.getAdapterPosition();

                            mListener.onStickerClick(mPack, pos);

                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                // A null pack gives an empty grid instead of failing in the adapter.
                return mPack == null ? 0 : mPack.getPackSize();
            }

        });

        setHasFixedSize(true);
    }

    public InstalledStickerDescription getDescription() {
        return mDescription;
    }

    public void setListener(EmojiAdapter.OnStickerListener listener) {
        mListener = listener;
    }

    private static class StickerHolder extends RecyclerView.ViewHolder {

        ImageView sticker;

        public StickerHolder(View itemView) {
            super(itemView);

            sticker = itemView.findViewById(R.id.image);
        }
    }
}
