/*
 * Feeds a RecyclerView with online sticker store entries mixed with Facebook native ad cards. Each
 * OnlineStoreItem holds either a StoreItemInfo or a NativeAd, and its type comes from which one is
 * set. getItemViewType, onCreateViewHolder and onBindViewHolder all branch on that same type, so a
 * row's holder class always matches its data. For the STICKERS_ONLINE store type, updateItems
 * strips incoming ad rows and re-inserts ads from the activity's NativeAdsManager before passing
 * the list to StoreAdapter, which diffs it with OnlineStoreItemDiffCallback. The constructor
 * registers an ads-loaded listener on MainActivity, so onDestroy must be called to remove it.
 */
package com.dramerio.redrawkeyboard.app.main.store.stickers.online;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityStickers;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreAdapter;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.view_holders.NativeAdViewHolder;
import com.dramerio.redrawkeyboard.app.main.store.view_holders.StickerItemViewHolderOnline;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.CompatMaterial;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import java.util.ArrayList;
import java.util.List;

public class StickersAdapterOnline
        extends StoreAdapter<StickersAdapterOnline.OnlineStoreItem> {

    /**
     * Adapter position of the sticker last opened in the details screen, or -1 when none has been
     * opened. It is written in startDetailsActivity and read back by the fragment to refresh that
     * one entry.
     */
    protected int mCurrentAnimationView = -1;

    /**
     * Only registered with MainActivity when the store type is STICKERS_ONLINE, and only for that
     * type is it removed in onDestroy.
     */
    private final NativeAdsManager.Listener mFacebookNativesListener =
            new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    // Hands off to the base class's no-argument updateItems; ad rows can only
                    // appear once the manager reports isLoaded in updateItems(List).
                    updateItems();
                }

                // A failed ad load changes nothing, and the list keeps showing stickers only.
                @Override
                public void onAdError(AdError adError) {
                    //do nothing
                }
            };

    private final String mStoreType;

    public StickersAdapterOnline(String storeType, MainActivity activity,
                                 List<OnlineStoreItem> themes) {
        super(activity, themes);
        // The same STICKERS_ONLINE check guards removal in onDestroy, so the two conditions must
        // stay identical or the listener leaks or is removed unregistered.
        if (StickersContentFragmentOnline.STICKERS_ONLINE.equals(storeType)) activity.addFacebookNativesListener(mFacebookNativesListener);
        mStoreType = storeType;
    }

    public StickersAdapterOnline(String storeType, MainActivity activity) {
        // Starts with a null item list, which getItemViewType tolerates.
        this(storeType, activity, null);
    }

    public void onDestroy() {
        if (StickersContentFragmentOnline.STICKERS_ONLINE.equals(mStoreType))
            ((MainActivity) mActivity).removeFacebookListener(mFacebookNativesListener);
    }

    @Override
    public int getItemViewType(int position) {
        // Guards against a null list so the lookup below is never made on it.
        if (mItems == null || mItems.isEmpty()) {
            return OnlineStoreItem.TYPE_STICKER;
        } else {
            return mItems.get(position).getItemType();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case OnlineStoreItem.TYPE_STICKER:
                return new StickerItemViewHolderOnline(
                        inflater.inflate(R.layout.sticker_item_view_online, parent, false));
            case OnlineStoreItem.TYPE_NATIVE_AD:
                return new NativeAdViewHolder(inflater.inflate(
                        R.layout.view_native_ad, parent, false));
            default:
                // getItemType only yields the two types above, so any other value means the view
                // type and the data disagree.
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int pos) {
        super.onBindViewHolder(viewHolder, pos);
        // The holder cast is safe because onCreateViewHolder chose the holder class from this same
        // item's getItemType.
        StickersAdapterOnline.OnlineStoreItem item = mItems.get(pos);
        if (item.getItemType() == OnlineStoreItem.TYPE_STICKER) {
            onBindStickerViewHolder(item.getThemeInfo(), (StickerItemViewHolderOnline) viewHolder, pos);
        } else if (item.getItemType() == OnlineStoreItem.TYPE_NATIVE_AD) {
            onBindNativeAdViewHolder((NativeAdViewHolder) viewHolder, item.getNativeAd());
        } else {
            throw new IllegalStateException();
        }
    }

    private void onBindStickerViewHolder(final StoreItemInfo sticker,
                                         final StickerItemViewHolderOnline holder, int pos) {
        holder.textTitle.setText(sticker.name);
        // Holders are recycled, so every visibility is set in both branches; a state left from the
        // previous item would otherwise stay visible.
        if (sticker.isPurchased) {
            holder.textPrice.setVisibility(View.INVISIBLE);
            holder.imageCoin.setVisibility(View.INVISIBLE);
            holder.imageCheck.setVisibility(View.VISIBLE);
        } else {
            holder.imageCoin.setVisibility(View.VISIBLE);
            holder.imageCheck.setVisibility(View.INVISIBLE);
            holder.textPrice.setVisibility(View.VISIBLE);

            // Any cost above zero shows the number, e.g. cost 50 shows "50" with the coin; cost 0
            // or below shows the free label.
            if (sticker.cost > 0) {
                holder.textPrice.setText(String.valueOf(sticker.cost));
            } else {
                // Free packs show the "free" label without a coin icon
                holder.textPrice.setText(mActivity.getString(R.string.price_free));
                // GONE frees the coin's space, unlike the INVISIBLE used elsewhere; the else
                // branch above resets it to VISIBLE when the holder is reused for a paid pack.
                holder.imageCoin.setVisibility(View.GONE);
            }
        }
        holder.imageTheme.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.get().load(sticker.lowResImagePreview).into(holder.imageTheme);

        // Names carry the bind position, so position 3 gives "theme_animation3" and
        // "title_animation3", keeping shared elements unique per row; the same strings reach
        // startDetailsActivity.
        final String imageTransitionName = "theme_animation" + pos;
        final String textTransitionName = "title_animation" + pos;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at click time, not at bind time, so a row bound while
                // online still shows the error dialog if the network drops later.
                if (!ContextUtils.isNetworkAvailable(mActivity)) {
                    VisualUtils.showDialogNetworkError(mActivity);
                } else {
                    // getAdapterPosition gives the row's current position, which can differ from
                    // the bind-time pos once ads are inserted or items shift; the transition names
                    // still use pos.
                    startDetailsActivity(sticker, v, holder.getAdapterPosition(),
                            imageTransitionName, textTransitionName);
                }
            }
        });
        CompatMaterial.setViewTransitionName(holder.imageTheme,  imageTransitionName);
        CompatMaterial.setViewTransitionName(holder.textTitle,  textTransitionName);
    }

    private void onBindNativeAdViewHolder(NativeAdViewHolder holder, NativeAd nativeAd) {
        // The holder is recycled, so the old rendered ad is removed first; otherwise rendered ad
        // views would pile up in the container.
        holder.mNativeView.removeAllViews();
        holder.mNativeView.addView(NativeAdView.render(holder.itemView.getContext(),
                nativeAd, NativeAdView.Type.HEIGHT_300));
    }

    @Override
    public DiffUtil.Callback getDiffCallback(List<OnlineStoreItem> oldList, List<OnlineStoreItem> newList) {
        return new OnlineStoreItemDiffCallback(oldList, newList);
    }

    protected void startDetailsActivity(StoreItemInfo item, View holder, int position,
                                        final String imageTransitionName,
                                        final String textTransitionName) {
        // A null item or view, or an activity that is not running, aborts silently and leaves
        // mCurrentAnimationView unchanged.
        if (item == null || holder == null) return;
        if (!mActivity.isRunning()) return;

        // Saved before launch so the fragment can find this row again through
        // getCurrentAnimationView when the details screen returns.
        mCurrentAnimationView = position;
        mActivity.setForceRunning(false);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_item", item);
        Intent intent = new Intent(mActivity, DetailsActivityStickers.class);
        intent.putExtra("bundle", bundle);
        intent.putExtra("screen_path", getScreenPath());
        intent.putExtra("current_position_animation", position);
        intent.putExtra("extra_from", "Stickers");

        // The clicked view is the row's itemView, so these lookups rely on the row layout
        // containing both ids.
        View imageView = holder.findViewById(R.id.image_preview);
        final View title = holder.findViewById(R.id.text_name);

        // View.setTransitionName only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setTransitionName(imageTransitionName);
            title.setTransitionName(textTransitionName);
            CompatMaterial.setViewTransitionName(imageView, imageTransitionName);
            CompatMaterial.setViewTransitionName(title, textTransitionName);
        }

        // Started with DetailsActivityStickers.REQUEST_CODE so the result comes back to the
        // activity, with both views as shared elements.
        Compat.startActivityWithTransition(mActivity, intent, DetailsActivityStickers.REQUEST_CODE,
                imageView, title, imageTransitionName, textTransitionName);
    }

    /**
     * Always a one-element path, "stickers", sent as the "screen_path" extra.
     */
    private ArrayList<String> getScreenPath() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("stickers");
        return list;
    }

    public int getCurrentAnimationView() {
        return mCurrentAnimationView;
    }

    public void setCurrentAnimationView(int currentAnimationView) {
        mCurrentAnimationView = currentAnimationView;
    }

    @Override
    public void updateItems(List<OnlineStoreItem> items) {
        // Other store types skip ad handling and pass the list through unchanged.
        if (StickersContentFragmentOnline.STICKERS_ONLINE.equals(mStoreType)) {
            // Rebuilding from sticker rows only stops ads from an earlier call being carried over
            // and duplicated; a null input yields an empty list.
            List<OnlineStoreItem> stickerItems = new ArrayList<>();
            if (items != null) {
                for (OnlineStoreItem item : items) {
                    if (item.getItemType() == OnlineStoreItem.TYPE_STICKER) {
                        stickerItems.add(item);
                    }
                }
            }
            NativeAdsManager facebookNativesManager = ((MainActivity) mActivity).getFacebookNativesManager();
            // The bound uses the count before insertion, so added ads don't extend the loop. With
            // 20 stickers, ads go in at 6 and 17: six stickers, an ad, ten stickers, an ad. With 6
            // or fewer stickers no ad is added.
            int stickerCount = stickerItems.size();
            if (facebookNativesManager != null && facebookNativesManager.isLoaded()) {
                for (int i = 6; i < stickerCount; i += 11) {
                    stickerItems.add(i, OnlineStoreItem.newNativeAdItem(facebookNativesManager.nextNativeAd()));
                }
            }
            items = stickerItems;
        }
        super.updateItems(items);
    }

    /**
     * An entry is either a sticker or a native ad; constructors are private, so entries come only
     * from the two factory methods.
     */
    public static class OnlineStoreItem {

        public static final int TYPE_STICKER = 0;
        public static final int TYPE_NATIVE_AD = 1;

        public static StickersAdapterOnline.OnlineStoreItem newStickerItem(StoreItemInfo themeInfo) {
            return new StickersAdapterOnline.OnlineStoreItem(themeInfo);
        }

        private final StoreItemInfo mThemeInfo;
        private final NativeAd mNativeAd;

        private OnlineStoreItem(StoreItemInfo themeInfo) {
            mThemeInfo = themeInfo;
            mNativeAd = null;
        }

        public static StickersAdapterOnline.OnlineStoreItem newNativeAdItem(NativeAd nativeAd) {
            return new StickersAdapterOnline.OnlineStoreItem(null, nativeAd);
        }

        private OnlineStoreItem(StoreItemInfo themeInfo, NativeAd nativeAd) {
            mThemeInfo = themeInfo;
            mNativeAd = nativeAd;
        }

        public int getItemType() {
            // The type depends only on mThemeInfo: a non-null StoreItemInfo means a sticker, and
            // anything else counts as an ad.
            return (mThemeInfo != null ? TYPE_STICKER : TYPE_NATIVE_AD);
        }

        public StoreItemInfo getThemeInfo() {
            // Both getters throw on the wrong type, so a caller must check getItemType first, as
            // onBindViewHolder does.
            if (getItemType() != TYPE_STICKER) throw new IllegalStateException();
            return mThemeInfo;
        }

        public NativeAd getNativeAd() {
            if (getItemType() != TYPE_NATIVE_AD) throw new IllegalStateException();
            return mNativeAd;
        }
    }

    /**
     * Gives DiffUtil identity rules for the mixed list, so updateItems can animate changes instead
     * of reloading every row.
     */
    private static class OnlineStoreItemDiffCallback extends DiffUtil.Callback {

        private final List<OnlineStoreItem> oldList;
        private final List<OnlineStoreItem> newList;

        public OnlineStoreItemDiffCallback(List<StickersAdapterOnline.OnlineStoreItem> oldList, List<StickersAdapterOnline.OnlineStoreItem> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            // Null lists count as empty, so DiffUtil never indexes into them.
            return (oldList != null ? oldList.size() : 0);
        }

        @Override
        public int getNewListSize() {
            return (newList != null ? newList.size() : 0);
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            StickersAdapterOnline.OnlineStoreItem oldItem = oldList.get(oldItemPosition);
            StickersAdapterOnline.OnlineStoreItem newItem = newList.get(newItemPosition);
            // A sticker and an ad are never the same item, even in the same position.
            if(oldItem.getItemType() != newItem.getItemType()) {
                return false;
            }
            if(oldItem.getItemType() == StickersAdapterOnline.OnlineStoreItem.TYPE_STICKER) {
                StoreItemInfo oldThemeInfo = oldItem.getThemeInfo();
                StoreItemInfo newThemeInfo = newItem.getThemeInfo();
                // Stickers match by package_name when the old one has it, e.g. "a" against "a"
                // matches whatever the ids; only when both names are null are ids compared, so id
                // 5 against id 5 matches.
                return (oldThemeInfo.package_name == null && newThemeInfo.package_name == null
                        && oldThemeInfo.id == newThemeInfo.id)
                        || (oldThemeInfo.package_name != null
                        && oldThemeInfo.package_name.equals(newThemeInfo.package_name));
            } else {
                // Ads match only when they are the same NativeAd object.
                return oldItem.getNativeAd() == newItem.getNativeAd();
            }
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Contents count as equal whenever identity matches, so a changed price or isPurchased
            // in place does not trigger a rebind; the fragment calls notifyDataSetChanged itself
            // for that.
            return areItemsTheSame(oldItemPosition, newItemPosition);
        }
    }
}
