/*
 * Shows one category of online personalization items in a grid fed by OnlineStoreLoader. The
 * category is wallpapers, fonts or sounds, taken from the "fragment_type" argument. createAdapter,
 * refresh and refreshItems each ask the loader for page 0 of the category returned by getName.
 * Every result passes through updateAdapterThemes, which wraps each StoreItemInfo before handing
 * the list to the adapter. The adapter's current animation view position is written to the saved
 * state, read back in onViewStateRestored and reapplied in onResume, and each time the list
 * scrolls to it. Without a network, refresh shows the error layout and passes null to the adapter
 * instead of loading.
 */
package com.dramerio.redrawkeyboard.app.main.store.personalize.online;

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
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalizeContentFragmentOnline extends ContentFragmentOnline {

    /**
     * Accepted values for the type argument; wallpapers is also what onCreate falls back to when
     * the argument is absent or null.
     */
    public final static String CONTENT_TYPE_WALLPAPERS = "wallpapers";
    public final static String CONTENT_TYPE_FONTS = "fonts";
    public final static String CONTENT_TYPE_SOUNDS = "sounds";
    private final static String ARG_TYPE = "fragment_type";
    /**
     * Bundle key for the adapter's animation view position, written in onSaveInstanceState and
     * read in onViewStateRestored.
     */
    private final static String STATE_KEY_CURRENT_ANIMATION_VIEW = "key";
    private String mStringType;
    private int crtView;

    public PersonalizeContentFragmentOnline() {
        //default contructor
    }

    /**
     * Starts from the base bundle built for the actions and adds the content type; onCreate reads
     * both back from these arguments.
     */
    public static PersonalizeContentFragmentOnline newInstance(
            String type, StoreItemActions actions) {
        PersonalizeContentFragmentOnline fragmentOnlineStore
                = new PersonalizeContentFragmentOnline();
        Bundle bundle = getNewBundle(actions);
        bundle.putString(ARG_TYPE, type);
        fragmentOnlineStore.setArguments(bundle);
        return fragmentOnlineStore;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mStringType stays null, so getName and every loader request use null
        // as the category.
        if (getArguments() != null) {
            mStringType = getArguments().getString(ARG_TYPE, CONTENT_TYPE_WALLPAPERS);
            mActions = (StoreItemActions) getArguments().getSerializable("implementation");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        RecyclerView.Adapter recyclerAdapter = getRecyclerAdapter();
        if(recyclerAdapter instanceof PersonalizeAdapterOnline){
            PersonalizeAdapterOnline adapter = (PersonalizeAdapterOnline) recyclerAdapter;
            // -1 means no animation view is set; otherwise the same position is set again and
            // scrolled into view when the fragment resumes.
            final int restore = adapter.getCurrentAnimationView();
            if (restore != -1) {
                adapter.setCurrentAnimationView(restore);
                mRecyclerView.scrollToPosition(restore);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        RecyclerView.Adapter recyclerAdapter = getRecyclerAdapter();
        if(recyclerAdapter instanceof PersonalizeAdapterOnline){
            PersonalizeAdapterOnline adapter = (PersonalizeAdapterOnline) recyclerAdapter;
            int currentAnimationView = adapter.getCurrentAnimationView();
            // -1 is saved as well, which onViewStateRestored treats the same as a missing key.
            outState.putInt(STATE_KEY_CURRENT_ANIMATION_VIEW, currentAnimationView);
            crtView = adapter.getCurrentAnimationView();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // There is no bundle on first creation, so there is nothing to restore.
        if(savedInstanceState == null)
        {
            return;
        }

        RecyclerView.Adapter recyclerAdapter = getRecyclerAdapter();
        if(recyclerAdapter instanceof PersonalizeAdapterOnline){
            PersonalizeAdapterOnline adapter = (PersonalizeAdapterOnline) recyclerAdapter;
            // A missing key reads as -1, so nothing is restored; otherwise the row is also rebound
            // so it shows the restored state.
            int restore = savedInstanceState.getInt(STATE_KEY_CURRENT_ANIMATION_VIEW, -1);
            if (restore != -1) {
                adapter.setCurrentAnimationView(restore);
                mRecyclerView.scrollToPosition(restore);
                adapter.notifyItemChanged(restore);
            }
        }
    }

    @Override
    protected void refresh(boolean tryToReload, String fragmentName) {
        // Without the error layout there is nothing to show or hide, so the method only logs and
        // returns.
        if(mNoNet == null){
            Log.e("PersonalizeContentFragm", "layout for error is null");
            return;
        }

        if (!ContextUtils.isNetworkAvailable(getContext())) {
            mNoNet.setVisibility(View.VISIBLE);
            RecyclerView.Adapter recyclerAdapter = getRecyclerAdapter();
            if(recyclerAdapter instanceof PersonalizeAdapterOnline) {
                ((PersonalizeAdapterOnline) recyclerAdapter).updateItems(null);
            }
        } else {
            mNoNet.setVisibility(View.INVISIBLE);
            // When no reload is asked for, only the error layout's visibility changes.
            if(tryToReload) {
                OnlineStoreLoader.getInstance().getPersonalize(0, getName(), new OnlineStoreLoader.Callback() {
                    @Override
                    public void onCallback(List<StoreItemInfo> themeList) {
                        // The adapter is fetched when the result arrives, and the result is
                        // dropped if the adapter is not a PersonalizeAdapterOnline.
                        RecyclerView.Adapter recyclerAdapter = getRecyclerAdapter();
                        if (recyclerAdapter instanceof PersonalizeAdapterOnline) {
                            updateAdapterThemes((PersonalizeAdapterOnline) recyclerAdapter, themeList);
                        }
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
        // The callback holds this new adapter directly, so results reach it even before the base
        // class installs it in the recycler view; the cast requires the host activity to be a
        // MainActivity.
        final PersonalizeAdapterOnline adapter = new PersonalizeAdapterOnline((MainActivity)getActivity());

        OnlineStoreLoader.getInstance().getPersonalize(0, getName(), new OnlineStoreLoader.Callback() {
            @Override
            public void onCallback(List<StoreItemInfo> themeList) {
                updateAdapterThemes(adapter, themeList);
            }

            @Override
            public String getType() { return getName(); }
        });

        return adapter;
    }

    @Override
    public String getName() {
        return mStringType;
    }

    @Override
    public void refreshItems() {
        if (ContextUtils.isNetworkAvailable(getContext())) {
            OnlineStoreLoader.getInstance().getPersonalize(0, getName(), new OnlineStoreLoader.Callback() {
                @Override
                public void onCallback(List<StoreItemInfo> themeList) {
                    RecyclerView.Adapter recyclerAdapter = getRecyclerAdapter();
                    if (recyclerAdapter instanceof PersonalizeAdapterOnline) {
                        updateAdapterThemes((PersonalizeAdapterOnline) recyclerAdapter, themeList);
                    }
                    // Stops the refresh indicator after each result, even when the adapter check
                    // fails and no items were applied.
                    finishRefreshing(true);
                }

                @Override
                public String getType() {
                    return getName();
                }
            });
        } else {
            // The toast appears only while the error layout is hidden, so the offline state is not
            // reported twice.
            if(mNoNet.getVisibility() == View.INVISIBLE) {
                Toast.makeText(getContext(), R.string.generic_no_internet_connection, Toast.LENGTH_SHORT).show();
            }
            // No request was started, so the swipe spinner is stopped here; otherwise it would
            // keep spinning.
            mLayoutSwipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Keeps the order of the input; for example three StoreItemInfo entries become three wrapped
     * items at the same positions.
     */
    private void updateAdapterThemes(PersonalizeAdapterOnline adapter, List<StoreItemInfo> themeList) {
        List<PersonalizeAdapterOnline.OnlineStoreItem> wrappedList = new ArrayList<>();

        for (StoreItemInfo item : themeList) {
            wrappedList.add(PersonalizeAdapterOnline.OnlineStoreItem.newPersonalizeItem(item));
        }

        adapter.updateItems(wrappedList);
    }

    @Override
    protected GridLayoutManager createLayoutManager() {
        final GridLayoutManager layoutManager = super.createLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the adapter from the recycler view at layout time; for example an item of
                // view type 1 gets 2 spans and every other item, or any other adapter, gets 1.
                RecyclerView.Adapter mAdapter = mRecyclerView.getAdapter();
                if (mAdapter instanceof PersonalizeAdapterOnline) {
                    int itemViewType = mAdapter.getItemViewType(position);
                    // view type 1 spans the full row
                    if (itemViewType == 1)
                        return 2;
                    return 1;
                } else {
                    return 1;
                }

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
