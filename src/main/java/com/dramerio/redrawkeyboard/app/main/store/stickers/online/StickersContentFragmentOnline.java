/*
 * Runs the online sticker store tab: a grid of sticker packs, refreshed from OnlineStoreLoader.
 * createAdapter, refresh, refreshItems, onResume and onStickersUpdated all fetch the list the same
 * way and pass it to updateAdapterStickers, which wraps each entry as a sticker item and calls
 * StickersAdapterOnline.updateItems, where ads are interleaved. onCreate registers with
 * StickerManager and onDestroy removes the same listeners. After a details screen closes, the
 * adapter's recorded position decides which entry gets its purchase state or like stats updated.
 * The grid layout manager makes native ad rows span the full width.
 */
package com.dramerio.redrawkeyboard.app.main.store.stickers.online;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.main.online.ContentFragmentOnline;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class StickersContentFragmentOnline
        extends ContentFragmentOnline
        implements StickerManager.OnStickerListUpdated, StickerManager.CheckListener {
    /**
     * Arguments key for the store type string read in onCreate.
     */
    private static final String ARG_TYPE = "fragment_type";
    /**
     * Set through setFavoriteStickerFrag; when true, onResume does no reload.
     */
    private boolean isFavoriteStickerFrag = false;
    /**
     * Stays null when no arguments were given, and then the sticker list listener is never
     * registered.
     */
    String mStringType;
    private BroadcastReceiver mRefreshBroadcast;
    /**
     * One tag serves as fragment name, type, loader request type and the adapter's trigger for
     * inserting ads.
     */
    public static final String STICKERS_ONLINE = "STICKER_ONLINE";

    @Override
    protected String getName() {
        return STICKERS_ONLINE;
    }

    @Override
    protected int getSuccessStringId() {
        return R.string.stickers_snack_reload_done;
    }

    @Override
    protected int getFailStringId() {
        return R.string.stickers_snack_reload_failed;
    }

    @Override
    public String getType() {
        return STICKERS_ONLINE;
    }

    @Override
    protected void refresh(boolean tryToReload, String fragment_name) {
        // Without the error layout nothing is updated, not even the list.
        if (mNoNet == null) {
            Log.e("StickersContentFragment", "layout for error is null");
            return;
        }

        if (!ContextUtils.isNetworkAvailable(getContext())) {
            mNoNet.setVisibility(View.VISIBLE);
            // Offline clears the grid: updateItems(null) becomes an empty list in the online
            // adapter.
            if(mRecyclerView.getAdapter() instanceof StickersAdapterOnline) {
                ((StickersAdapterOnline)mRecyclerView.getAdapter()).updateItems(null);
            }
        } else {
            mNoNet.setVisibility(View.INVISIBLE);

            // Online without tryToReload only hides the error layout and keeps the current items.
            if (tryToReload) {
                OnlineStoreLoader.getInstance().getStickers(0, STICKERS_ONLINE, new OnlineStoreLoader.Callback() {
                    @Override
                    public void onCallback(List<StoreItemInfo> stickersList) {

                        // The adapter is read again inside the callback, since it may have been
                        // replaced before the load finished.
                        RecyclerView.Adapter recAdapter = mRecyclerView.getAdapter();
                        if (recAdapter instanceof StickersAdapterOnline){
                            updateAdapterStickers((StickersAdapterOnline)recAdapter, stickersList);

                        }
                    }

                    @Override
                    public String getType() {
                        return STICKERS_ONLINE;
                    }
                });
            }
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The adapter is returned empty; the loader callback fills this captured instance later.
        StickersAdapterOnline adapter = new StickersAdapterOnline(STICKERS_ONLINE, (MainActivity) getActivity());
        OnlineStoreLoader.getInstance().getStickers(0, STICKERS_ONLINE, new OnlineStoreLoader.Callback() {
            @Override
            public void onCallback(List<StoreItemInfo> stickersList) {
                updateAdapterStickers(adapter, stickersList);
            }

            @Override
            public String getType() {
                return STICKERS_ONLINE;
            }
        });

        return adapter;
    }

    private void updateAdapterStickers(StickersAdapterOnline adapterOnline,
            List<StoreItemInfo> itemsList){
        // Each StoreItemInfo becomes a sticker row; ads are added later inside updateItems, not
        // here.
        List<StickersAdapterOnline.OnlineStoreItem> itemsToPost = new ArrayList<StickersAdapterOnline.OnlineStoreItem>();
        for(StoreItemInfo siInfo : itemsList){
            itemsToPost.add(
                    StickersAdapterOnline.OnlineStoreItem.newStickerItem(siInfo));
        }
        adapterOnline.updateItems(itemsToPost);
    }

    @Override
    public void refreshItems() {
        if(ContextUtils.isNetworkAvailable(getContext())){
            OnlineStoreLoader.getInstance().getStickers(0, STICKERS_ONLINE, new OnlineStoreLoader.Callback() {

                @Override
                public void onCallback(List<StoreItemInfo> stickersList) {
                    RecyclerView.Adapter recAdapter = mRecyclerView.getAdapter();
                    if (recAdapter instanceof StickersAdapterOnline){
                        updateAdapterStickers((StickersAdapterOnline)recAdapter, stickersList);
                    }
                    // The online path ends the refresh through finishRefreshing, while the offline
                    // path below just stops the spinner.
                    finishRefreshing(true);
                }

                @Override
                public String getType() {
                    return STICKERS_ONLINE;
                }
            });
        } else {
            // The toast only shows when the no-network layout is hidden, so the user doesn't get
            // two messages for the same state.
            if (mNoNet.getVisibility() == View.INVISIBLE) {
                Toast.makeText(getContext(), R.string.generic_no_internet_connection, Toast.LENGTH_SHORT).show();
            }
            mLayoutSwipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Falls back to STICKERS_ONLINE when arguments exist without the type key.
            mStringType = getArguments().getString(ARG_TYPE, STICKERS_ONLINE);
            mActions = (StoreItemActions) getArguments().getSerializable("implementation");
        }

        // The check listener is added for every type; only the list listener depends on
        // mStringType, matching the removal in onDestroy.
        StickerManager.getInstance().addCheckListener(this);
        if (mStringType != null && mStringType.equals(STICKERS_ONLINE)) {
            StickerManager.getInstance().addListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Favorite fragments skip this refresh entirely.
        if (!isFavoriteStickerFrag) {
            if(!(mRecyclerView.getAdapter() instanceof StickersAdapterOnline)) return;
            boolean isLikeStatsChanged = ((MainActivity)getActivity()).isLikeStatsChanged();

            final StickersAdapterOnline adapterOnline = (StickersAdapterOnline) mRecyclerView.getAdapter();
            // Read before the async load, so the callback refreshes the row the user opened.
            final int current = adapterOnline.getCurrentAnimationView();

            // The list is only reloaded when MainActivity reports changed like stats; that row
            // then also gets notifyItemChanged after the update.
            if (isLikeStatsChanged) {
                OnlineStoreLoader.getInstance().getStickers(0, STICKERS_ONLINE, new OnlineStoreLoader.Callback() {
                    @Override
                    public void onCallback(List<StoreItemInfo> itemsList) {
                        updateAdapterStickers(adapterOnline, itemsList);
                        adapterOnline.notifyItemChanged(current);
                    }

                    @Override
                    public String getType() {
                        return STICKERS_ONLINE;
                    }
                });

            }
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors the registrations in onCreate; an IllegalStateException from removeListener is
        // logged rather than allowed to stop super.onDestroy.
        StickerManager.getInstance().removeCheckListener(this);
        if (STICKERS_ONLINE.equals(mStringType)) {
            try {
                StickerManager.getInstance().removeListener(this);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    private void createRefreshBroadcast(){
    }


    @Override
    public void onStickersUpdated(List<InstalledStickerDescription> stickers_list) {
        if (mRecyclerView == null) return;
        if(!(mRecyclerView.getAdapter() instanceof StickersAdapterOnline)) return;

        final StickersAdapterOnline adapterOnline = (StickersAdapterOnline) mRecyclerView.getAdapter();

        OnlineStoreLoader.getInstance().getStickers(0, STICKERS_ONLINE, new OnlineStoreLoader.Callback() {
            @Override
            public void onCallback(List<StoreItemInfo> itemsList) {
                updateAdapterStickers(adapterOnline, itemsList);
            }

            @Override
            public String getType() {
                return STICKERS_ONLINE;
            }
        });
    }

    @Override
    public void onStickerCheckUpdated() {
        if (mRecyclerView == null) return;
        if(!(mRecyclerView.getAdapter() instanceof StickersAdapterOnline)) return;

        final StickersAdapterOnline adapter = (StickersAdapterOnline) mRecyclerView.getAdapter();
        List<StickersAdapterOnline.OnlineStoreItem> items = adapter.getItems();
        int curPosOfStickerOffAnimation = adapter.getCurrentAnimationView();

        // Rejects -1 (nothing opened yet) and a position beyond the current list.
        if(curPosOfStickerOffAnimation < 0
                || curPosOfStickerOffAnimation >= items.size()) return;

        // An ad row at that position is ignored, since it has no purchase state.
        if (items.get(curPosOfStickerOffAnimation).getItemType() == StickersAdapterOnline.OnlineStoreItem.TYPE_STICKER) {
            int storeId = items.get(curPosOfStickerOffAnimation).getThemeInfo().id;
            // The StoreItemInfo is updated in place, which the diff callback would not report, so
            // the whole list is rebound.
            items.get(curPosOfStickerOffAnimation).getThemeInfo().isPurchased =
                    CashierManager.getInstance().isItemPurchased(storeId);
            adapter.notifyDataSetChanged();
        }
    }

    public void setFavoriteStickerFrag(boolean favoriteStickerFrag) {
        isFavoriteStickerFrag = favoriteStickerFrag;
    }

    @Override
    protected GridLayoutManager createLayoutManager() {
        GridLayoutManager gridLayoutManager = super.createLayoutManager();
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Adapters of another type get span 1 for every position.
                RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                // Native ads span the full two-column row
                return (adapter instanceof StickersAdapterOnline
                        && adapter.getItemViewType(position) == StickersAdapterOnline.OnlineStoreItem.TYPE_NATIVE_AD ? 2 : 1);
            }
        });

        return gridLayoutManager;
    }

}
