/*
 * Shows the sticker packs installed through StickerManager and keeps the list current. onCreate
 * registers the fragment with StickerManager as updater and listener, and onDestroy removes the
 * listener. The adapter starts from the installed list. Each onStickersUpdated call then passes
 * the new list to the adapter and shows or hides the "no stickers" message by pack count.
 */
package com.dramerio.redrawkeyboard.app.main.store.stickers.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreContentFragment;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;

import java.util.List;

public class StickersContentFragmentLocal extends StoreContentFragment
        implements StickerManager.OnStickerListUpdated {

    public static final String CONTENT_TYPE_LOCAL = "local";

    private TextView noStikersMsg;

    public StickersContentFragmentLocal() {
        // default constructor
    }

    public static StickersContentFragmentLocal newInstance(StoreItemActions actions) {
        StickersContentFragmentLocal fragment =
                new StickersContentFragmentLocal();
        // The fragment is registered as updater here and again in onCreate.
        StickerManager.getInstance().registerUpdater(fragment);
        fragment.setArguments(getNewBundle(actions));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must come from newInstance; without them getArguments returns null and
        // this line throws.
        mActions = (StoreItemActions) getArguments().getSerializable("implementation");
        StickerManager.getInstance().registerUpdater(this);
        StickerManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        try {
            // An IllegalStateException from removing the listener is printed and swallowed so
            // super.onDestroy still runs.
            StickerManager.getInstance().removeListener(this);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        noStikersMsg = (TextView) view.findViewById(R.id.no_stickers_msg);

        // This only shows the message; hiding it once packs exist is left to onStickersUpdated.
        if (StickerManager.getInstance().getNumberOfStickerPacks() == 0) {
            noStikersMsg.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        List<InstalledStickerDescription> list =
                StickerManager.getInstance().getInstalledStickers();

        return new StickersAdapterLocal((BaseActivity) getActivity(), list);
    }

    @Override
    public void onStickersUpdated(List<InstalledStickerDescription> items) {
        RecyclerView.Adapter recyclerAdapter = getRecyclerAdapter();
        if (recyclerAdapter instanceof StickersAdapterLocal) {
            StickersAdapterLocal adapter = (StickersAdapterLocal) recyclerAdapter;
            adapter.updateItems(items);
        }

        if (StickerManager.getInstance().getNumberOfStickerPacks() == 0) {
            // The listener is registered in onCreate, before the view exists, so updates can
            // arrive while noStikersMsg is still null.
            if (noStikersMsg != null) {
                noStikersMsg.setVisibility(View.VISIBLE);
            }
        } else {
            if (noStikersMsg != null) {
                noStikersMsg.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected String getName() {
        // Name and type are both "local".
        return getType();
    }

    @Override
    public String getType() {
        return CONTENT_TYPE_LOCAL;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_content_theme_local;
    }
}
