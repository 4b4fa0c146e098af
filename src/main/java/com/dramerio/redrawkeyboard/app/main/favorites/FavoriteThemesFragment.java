/*
 * Shows the user's favorite items of type THEME by reusing the online themes store screen with the
 * favorites layout. The adapter is created from FavoritesManager's favorites filtered by type and
 * tagged "favorites". LikeListener callbacks filter again, replace the adapter's items and call
 * refresh. refresh chooses between a no-network view, a delayed empty-state reveal and the list.
 * The adapter is fetched through getRecyclerAdapter rather than from mRecyclerView directly.
 */
package com.dramerio.redrawkeyboard.app.main.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.app.main.store.themes.online.ThemesAdapterOnline;
import com.dramerio.redrawkeyboard.app.main.store.themes.online.ThemesContentFragmentOnline;
import com.dramerio.redrawkeyboard.favorites.FavoritesManager;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteThemesFragment extends ThemesContentFragmentOnline implements FavoritesManager.LikeListener {
    /**
     * Empty-state view, set in onCreateView; null before that.
     */
    private View mNone;

    @Override
    protected int getLayout() {
        // The layout must include layout_none, which onCreateView uses without a null check.
        return R.layout.fragment_favorites;
    }

    @Override
    public void onResume() {
        super.onResume();
        // trackScreen logs only while the activity shows the favorites navigation entry.
        trackScreen();
    }

    @Override
    public void refreshItems() {
    }

    public void trackScreen() {
        // Unchecked cast: the host must be a MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        if (!activity.showsFragment(R.id.nav_favorites)) {
            return;
        }

        Analytics.getInstance().logScreen("drawer", "favorites");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // refresh relies on mRecyclerView and mNoNet being set by the superclass by the time this
        // returns.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        mNone = root.findViewById(R.id.layout_none);
        mNone.setVisibility(View.INVISIBLE);
        refresh();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FavoritesManager.getInstance().removeCheckListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added before the view exists, hence the null check on mRecyclerView in
        // onLikeCheckUpdated.
        FavoritesManager.getInstance().addLikeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void refresh() {
        // Without a network, only the no-network view is visible.
        if (!ContextUtils.isNetworkAvailable(getContext())) {
            mNoNet.setVisibility(View.VISIBLE);
            mNone.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
            return;
        }

        mNoNet.setVisibility(View.INVISIBLE);
        mNone.setVisibility(View.INVISIBLE);

        // getRecyclerAdapter already returns a ThemesAdapterOnline, so the instanceof test only
        // turns a null result into an early return.
        ThemesAdapterOnline adapter = getRecyclerAdapter();
        if (!(adapter instanceof ThemesAdapterOnline)) {
            return;
        }

        // An empty theme list hides the recycler and schedules the reveal; a non-empty one shows
        // it.
        if (adapter.getItems().size() == 0) {
            mRecyclerView.setVisibility(View.INVISIBLE);

            // After 280 ms mNone becomes visible and is revealed from the horizontal centre of its
            // top edge, for example 240, 0 for a 480 px wide view.
            mNone.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNone.setVisibility(View.VISIBLE);
                    VisualUtils.animateReveal(mNone, null, true,
                            mNone.getWidth() / 2, 0, 1000);
                }
            }, 280);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Built once from the current theme favorites; afterwards only onLikeCheckUpdated changes
        // the items.
        return new ThemesAdapterOnline("favorites", (MainActivity) getActivity(), makeOnlineItemsList(getThemes()));
    }

    private List<StoreItemInfo> getThemes() {
        List<StoreItemInfo> favorites = FavoritesManager.getInstance().getFavorites();
        List<StoreItemInfo> themes = new ArrayList<>();
        for (StoreItemInfo store : favorites) {
            // Keeps THEME entries in their original order.
            if (store.storeType == StoreType.THEME) {
                themes.add(store);
            }
        }
        return themes;
    }

    @Override
    public void onLikeCheckUpdated(List<StoreItemInfo> items) {
        if (mRecyclerView == null) {
            return;
        }

        // Filters the passed list to THEME entries before handing it to the adapter.
        List<StoreItemInfo> themes = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            StoreItemInfo store = items.get(i);
            if (StoreType.THEME != store.storeType) {
                continue;
            }
            themes.add(items.get(i));
        }

        ThemesAdapterOnline adapter = getRecyclerAdapter();
        if (!(adapter instanceof ThemesAdapterOnline)) {
            return;
        }

        adapter.updateItems(makeOnlineItemsList(themes));
        // Called after the swap so visibility follows the new item count.
        refresh();
    }

    /**
     * Maps each item to a theme item, keeping the count and order.
     */
    private List<ThemesAdapterOnline.OnlineStoreItem> makeOnlineItemsList(List<StoreItemInfo> items) {
        List<ThemesAdapterOnline.OnlineStoreItem> onlineStoreItems = new ArrayList<>();
        for (StoreItemInfo item : items) {
            onlineStoreItems.add(ThemesAdapterOnline.OnlineStoreItem.newThemeItem(item));
        }
        return onlineStoreItems;
    }
}
