/*
 * Shows online keyboard themes in a store grid, as either the premium or the trending list chosen
 * by a fragment argument. Every theme list comes from OnlineStoreLoader.getThemes, called with 0
 * and the fragment's type, and every result goes through updateAdapterThemes, which replaces the
 * adapter's items. In onCreate the fragment registers with ThemeManager as cost and check
 * listener, and for trending also as themes listener, plus a "theme_applied" receiver that calls
 * refreshItems. onDestroy removes the same registrations. The adapter's current animation position
 * is saved, restored and scrolled to across state changes and on resume.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemesContentFragmentOnline extends ContentFragmentOnline
        implements ThemeManager.CostListener, ThemeManager.CheckListener, ThemeManager.Listener {

    /**
     * Argument key for the content type; onCreate falls back to premium when the entry is missing.
     */
    private static final String ARG_TYPE = "fragment_type";

    public static final String CONTENT_TYPE_PREMIUM = "premium";
    /**
     * The regular type's value is "trending", which getName returns and the loader receives as the
     * request type.
     */
    public static final String CONTENT_TYPE_REGULAR = "trending";

    /**
     * Bundle key for the adapter position whose animation is active; -1 is read as none.
     */
    private static final String STATE_KEY_CURRENT_ANIMATION_VIEW = "key";

    /**
     * Content type, also returned as the fragment name; stays null when no arguments were set.
     */
    private String mStringType;

    private BroadcastReceiver broadcastReciever;

    private int crtView;

    /**
     * Starts from the base bundle for the action and adds the type; onCreate reads the type from
     * ARG_TYPE and the action from the "implementation" entry.
     */
    public static ThemesContentFragmentOnline newInstance(String type, StoreItemActions action) {
        ThemesContentFragmentOnline fragment = new ThemesContentFragmentOnline();
        Bundle args = getNewBundle(action);
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mStringType = getArguments().getString(ARG_TYPE, CONTENT_TYPE_PREMIUM);
            mActions = (StoreItemActions) getArguments().getSerializable("implementation");
        }

        // Both types listen for cost and check changes; onDestroy removes these two
        // unconditionally.
        ThemeManager.getInstance().addCostListener(this);
        ThemeManager.getInstance().addCheckListener(this);

        // Only the trending list listens for installed-theme changes; onDestroy tests the same
        // type before removing, so add and remove stay paired.
        if (mStringType != null && mStringType.equals(CONTENT_TYPE_REGULAR)) {
            ThemeManager.getInstance().addListener(this);
        }

        // Registers on the hosting activity, so this must run while attached; onDestroy
        // unregisters through the same activity.
        createRefreshBroadcast();

    }

    private void createRefreshBroadcast() {
        broadcastReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only this action, so the check just confirms it before
                // reloading.
                if(intent.getAction().equals("theme_applied"))
                    refreshItems();
            }
        };
        getActivity().registerReceiver(broadcastReciever, new IntentFilter("theme_applied"));
    }

    @Override
    public void onResume() {
        super.onResume();
        ThemesAdapterOnline adapter = getRecyclerAdapter();
        if(adapter instanceof ThemesAdapterOnline)
        {
            // Captured before any reload so the callback can redraw the same position after the
            // list has been replaced.
            final int current = adapter.getCurrentAnimationView();
            // The list is reloaded only when the activity reports changed like stats; otherwise
            // the existing items stay.
            if(((MainActivity)getActivity()).isLikeStatsChanged())
            {
                OnlineStoreLoader.getInstance().getThemes(0, getName(), new OnlineStoreLoader.Callback() {
                    @Override
                    public void onCallback(List<StoreItemInfo> list) {
                        updateAdapterThemes(adapter, list);
                        adapter.notifyItemChanged(current);
                    }

                    @Override
                    public String getType() {
                        return getName();
                    }
                });
            }

            // Reapplies the animated position and scrolls to it; -1 means no item was animating.
            if (current != -1) {
                adapter.setCurrentAnimationView(current);
                mRecyclerView.scrollToPosition(current);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors the registrations made in onCreate.
        ThemeManager.getInstance().removeCostListener(this);
        ThemeManager.getInstance().removeCheckListener(this);

        if (CONTENT_TYPE_REGULAR.equals(mStringType)) {
            ThemeManager.getInstance().removeListener(this);
        }

        if (broadcastReciever != null)
            getActivity().unregisterReceiver(broadcastReciever);

        // Lets the adapter release its own resources before the base class tears down.
        if(getRecyclerAdapter() != null)
            getRecyclerAdapter().onDestroy();

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ThemesAdapterOnline adapter = getRecyclerAdapter();
        if(adapter instanceof ThemesAdapterOnline)
        {
            // Written to the bundle for onViewStateRestored; crtView also keeps the same value.
            int currentAnimationView = adapter.getCurrentAnimationView();
            outState.putInt(STATE_KEY_CURRENT_ANIMATION_VIEW, currentAnimationView);

            crtView = adapter.getCurrentAnimationView();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Nothing was saved on a first creation.
        if (savedInstanceState == null) return;
        ThemesAdapterOnline adapter = getRecyclerAdapter();
        if(adapter instanceof ThemesAdapterOnline) {
            int animatedView = savedInstanceState.getInt(STATE_KEY_CURRENT_ANIMATION_VIEW, -1);

            // Setting the position, scrolling and notifying makes that one item rebind in its
            // animated state.
            if (animatedView != -1) {
                adapter.setCurrentAnimationView(animatedView);
                mRecyclerView.scrollToPosition(animatedView);
                adapter.notifyItemChanged(animatedView);
            }
        }
    }

    @Override
    protected void refresh(boolean reload, String action) {

        // Returns after logging when the error layout has not been set yet.
        if (mNoNet == null) {
            Log.e("ThemesContentFragment", "layout for error is null");
            return;
        }
        if (!ContextUtils.isNetworkAvailable(getContext())) {
            mNoNet.setVisibility(View.VISIBLE);
            ThemesAdapterOnline adapter = getRecyclerAdapter();
            if(adapter instanceof ThemesAdapterOnline)
                adapter.updateItems(null);
        } else {
            mNoNet.setVisibility(View.INVISIBLE);

            if (reload)
            {
                OnlineStoreLoader.getInstance().getThemes(0, getName(), new OnlineStoreLoader.Callback() {
                    @Override
                    public void onCallback(List<StoreItemInfo> list) {
                        // The adapter is looked up when the callback fires rather than captured,
                        // so results reach whichever adapter is current then.
                        RecyclerView.Adapter adapter = getRecyclerAdapter();
                        if(adapter instanceof ThemesAdapterOnline)
                            updateAdapterThemes((ThemesAdapterOnline) adapter, list);
                    }

                    @Override
                    public String getType() {
                        return getName();
                    }
                });
            }
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        final ThemesAdapterOnline adapter = new ThemesAdapterOnline(mStringType, (MainActivity) getActivity());

        OnlineStoreLoader.getInstance().getThemes(0, getName(), new OnlineStoreLoader.Callback() {
            @Override
            public void onCallback(List<StoreItemInfo> list) {
                updateAdapterThemes(adapter, list);
            }

            @Override
            public String getType() {
                return getName();
            }
        });
        return adapter;
    }

    // helper method for easy casting
    @Override
    protected ThemesAdapterOnline getRecyclerAdapter() {
        // The cast relies on createAdapter's adapter type; the instanceof checks elsewhere also
        // return false when the adapter is null.
        return (ThemesAdapterOnline) super.getRecyclerAdapter();
    }

    @Override
    public String getName() {
        // The type string serves as the name, so it is null if no arguments were given.
        return mStringType;
    }

    @Override
    public void refreshItems() {
        if (ContextUtils.isNetworkAvailable(getContext())) {
            OnlineStoreLoader.getInstance().getThemes(0, getName(), new OnlineStoreLoader.Callback() {
                @Override
                public void onCallback(List<StoreItemInfo> list) {
                    RecyclerView.Adapter adapter = getRecyclerAdapter();
                    if(adapter instanceof ThemesAdapterOnline)
                        updateAdapterThemes((ThemesAdapterOnline) adapter, list);

                    finishRefreshing(true);
                }

                @Override
                public String getType() {
                    return getName();
                }
            });

        } else {
            if (mNoNet.getVisibility() == View.INVISIBLE) {
                Toast.makeText(getContext(), R.string.generic_no_internet_connection, Toast.LENGTH_SHORT).show();
            }
            mLayoutSwipeRefresh.setRefreshing(false);

        }
    }

    @Override
    public void onThemeCostUpdated(List<StoreItemInfo> themes) {
        RecyclerView.Adapter adapter = getRecyclerAdapter();
        if(adapter instanceof ThemesAdapterOnline)
            updateAdapterThemes((ThemesAdapterOnline) adapter, themes);
    }

    @Override
    public void onThemeCheckUpdated() {
        RecyclerView.Adapter adapter = getRecyclerAdapter();
        if(adapter instanceof ThemesAdapterOnline) {
            ThemesAdapterOnline oAdapter = (ThemesAdapterOnline) adapter;
            List<ThemesAdapterOnline.OnlineStoreItem> items = oAdapter.getItems();
            int currentAnimationView = ((ThemesAdapterOnline) adapter).getCurrentAnimationView();
            if (currentAnimationView < 0 || currentAnimationView >= items.size()) return;

            if (items.get(currentAnimationView).getItemType() == 0) {
                int id = items.get(currentAnimationView).getThemeInfo().id;
                items.get(currentAnimationView).getThemeInfo().isPurchased = CashierManager.getInstance().isItemPurchased(id);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onThemesUpdated(List<InstalledThemeDescription> themes) {
        RecyclerView.Adapter adapter = getRecyclerAdapter();
        if(adapter instanceof ThemesAdapterOnline)
        {
            final ThemesAdapterOnline adapterOnline = (ThemesAdapterOnline) adapter;
            OnlineStoreLoader.getInstance().getThemes(0, CONTENT_TYPE_REGULAR, new OnlineStoreLoader.Callback() {
                @Override
                public void onCallback(List<StoreItemInfo> list) {
                    updateAdapterThemes(adapterOnline, list);
                    mNoNet.setVisibility(View.INVISIBLE);
                }

                @Override
                public String getType() {
                    return CONTENT_TYPE_REGULAR;
                }
            });
        }
    }

    /**
     * Wraps each StoreItemInfo as a theme item in the same order and replaces, rather than appends
     * to, the adapter's items; a null list throws in the for-each.
     */
    private void updateAdapterThemes(ThemesAdapterOnline adapter, List<StoreItemInfo> themes) {
        List<ThemesAdapterOnline.OnlineStoreItem> adapterList = new ArrayList<>();
        for (StoreItemInfo item : themes) {
            adapterList.add(ThemesAdapterOnline.OnlineStoreItem.newThemeItem(item));
        }
        adapter.updateItems(adapterList);
    }

    @Override
    protected GridLayoutManager createLayoutManager() {
        GridLayoutManager layoutManager = super.createLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the adapter from the RecyclerView at layout time, so a missing or
                // different adapter yields span 1.
                RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                if (adapter instanceof ThemesAdapterOnline && adapter.getItemViewType(position) == 1)
                    return 2;

                return 1;
            }
        });
        return layoutManager;
    }


    @Override
    protected int getFailStringId() {
        return R.string.themes_snack_reload_failed;
    }

    @Override
    protected int getSuccessStringId() {
        return R.string.themes_snack_reload_done;
    }

}
